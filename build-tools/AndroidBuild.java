import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build step run by exec-maven-plugin (Maven puts no AAR on a class path):
 * explodes each AAR's classes.jar and libs/*.jar from target/aar into target/classes,
 * copies its res/ (patched for Debian's aapt v1, which knows API 29 only),
 * runs aapt for the app's R (final ints), an R for each AAR package,
 * and the resources apk, and writes Robolectric's test_config.properties; it also makes the next
 * version's signed apk that the stand-in server offers as the update (see update()).
 * Classes of served AARs still built on the old support library (SmartRefreshLayout 2.x) are
 * rewritten to androidx, as Gradle's jetifier does for its users.
 * Usage: java -cp asm.jar:asm-commons.jar build-tools/AndroidBuild.java target genDir
 */
public class AndroidBuild {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath(), gen = Paths.get(args[1]).toAbsolutePath();
        Path classes = target.resolve("classes"), work = target.resolve("android");
        Path manifest = Paths.get("src/main/AndroidManifest.xml").toAbsolutePath();
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        File[] aars = target.resolve("aar").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            Path res = work.resolve("res").resolve(aar.getName().replace(".aar", ""));
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        Path out = res.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        byte[] b = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) b = patch(new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(out, b);
                        hasRes = true;
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            if (hasRes) resDirs.add(res.toString());
        }
        packages.remove("com.veltato.paipaidudit");
        Path apk = work.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-J", gen.toString(),
                "-M", manifest.toString(), "-S", Paths.get("src/main/res").toAbsolutePath().toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.addAll(List.of("--auto-add-overlay", "--extra-packages", String.join(":", packages),
                "-I", FRAMEWORK, "-F", apk.toString()));
        run(cmd);
        update(cmd, gen, work);
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.veltato.paipaidudit\n");
    }

    /**
     * The app's next version as the stand-in server's update download (target/android/update.apk):
     * the same manifest and resources with the versionCode/version of stubs/server/data.json, signed
     * by apksigner (v1-v3) with a key made here once (update.jks, alias app, password android), the
     * key the host gives the installed app. It holds no classes.dex: nothing here compiles one.
     */
    static void update(List<String> resources, Path gen, Path work) throws Exception {
        String data = Files.readString(Paths.get("stubs/server/data.json"));
        Matcher code = Pattern.compile("\"versionCode\":\\s*(\\d+)").matcher(data), name = Pattern.compile("\"version\":\\s*\"([^\"]+)\"").matcher(data);
        if (!code.find() || !name.find()) throw new IllegalStateException("no version in data.json");
        String unsigned = work.resolve("update-unsigned.apk").toString();
        List<String> cmd = new ArrayList<>(resources);
        cmd.removeAll(List.of("-m", "-J", gen.toString()));
        cmd.set(cmd.size() - 1, unsigned);
        cmd.addAll(List.of("--version-code", code.group(1), "--version-name", name.group(1), "--replace-version"));
        run(cmd);
        Path key = work.resolve("update.jks");
        if (!Files.exists(key)) {
            run(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore", key.toString(), "-storepass", "android", "-alias", "app",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000", "-dname", "CN=Merchant Bills"));
        }
        run(List.of("apksigner", "sign", "--ks", key.toString(), "--ks-pass", "pass:android", "--ks-key-alias", "app",
                "--v4-signing-enabled", "false", "--out", work.resolve("update.apk").toString(), unsigned));
    }

    static void run(List<String> cmd) throws Exception {
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException(cmd.get(0) + " failed");
    }

    /** aapt v1 knows no android:lStar (API 31) and no &lt;id&gt; tag. */
    static String patch(String xml) {
        return xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                .replaceAll("\\s(android:)?lStar=\"[^\"]*\"", "")
                .replaceAll("<id name=", "<item type=\"id\" name=");
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path out = dir.resolve(e.getName()).normalize();
            if (!out.startsWith(dir)) continue;
            Files.createDirectories(out.getParent());
            byte[] b = zin.readAllBytes();
            if (e.getName().endsWith(".class") && !e.getName().startsWith("android") && new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")) {
                ClassWriter cw = new ClassWriter(0);
                new ClassReader(b).accept(new ClassRemapper(cw, JETIFIER), 0);
                b = cw.toByteArray();
            }
            // Umeng's Java 7 classes carry no stack map frames (Android never checks them); as
            // Java 6 classes the JVM verifies them by type inference instead.
            if (e.getName().startsWith("com/umeng/") && b.length > 7 && b[7] == Opcodes.V1_7) b[7] = (byte) Opcodes.V1_6;
            Files.write(out, b);
        }
    }

    static final Map<String, String> SUPPORT = Map.of(
            "android/support/annotation/", "androidx/annotation/",
            "android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout",
            "android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout",
            "android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat",
            "android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager",
            "android/support/v4/view/", "androidx/core/view/",
            "android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView",
            "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView",
            "android/support/v4/app/", "androidx/fragment/app/");

    static final Remapper JETIFIER = new Remapper() {
        @Override
        public String map(String name) {
            String best = null;
            for (String k : SUPPORT.keySet()) {
                if (name.startsWith(k) && (best == null || k.length() > best.length())) best = k;
            }
            return best == null ? name : SUPPORT.get(best) + name.substring(best.length());
        }
    };
}
