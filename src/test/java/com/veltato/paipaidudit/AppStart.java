package com.veltato.paipaidudit;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README), not a test: the app from the manifest under Robolectric with
 * the stand-in API server, printing each screen it reaches. Steps, separated by ";":
 * tap:TEXT, type:ID=TEXT, back, push:PAYLOAD, wait, and start:ACTIVITY[,KEY=VALUE...] for a screen
 * that nothing in the app opens, started by its Intent as the system can.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppHost host = new AppHost();
        host.verbose = true;
        System.out.println("== stand-in API server at " + host.server.baseUrl());
        host.launch();
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] s = step.trim().split(":", 2);
            System.out.println("-- " + step.trim());
            if (s[0].equals("tap")) host.tap(s[1]);
            else if (s[0].equals("type")) host.type(s[1].substring(0, s[1].indexOf('=')), s[1].substring(s[1].indexOf('=') + 1));
            else if (s[0].equals("back")) host.back();
            else if (s[0].equals("push")) host.push(s[1]);
            else if (s[0].equals("start")) {
                String[] e = s[1].split(",");
                Intent intent = new Intent().setClassName(host.app, getClass().getPackage().getName() + "." + e[0]);
                for (int i = 1; i < e.length; i++) intent.putExtra(e[i].substring(0, e[i].indexOf('=')), e[i].substring(e[i].indexOf('=') + 1));
                host.start(intent);
            } else host.settle();
        }
        host.stop();
    }
}
