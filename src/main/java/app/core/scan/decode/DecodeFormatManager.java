package app.core.scan.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * 扫码支持的格式，ScanActivity 把三组合在一起使用。
 */
public final class DecodeFormatManager {

    /** 一维码：商品码和工业码（付款码是 CODE_128） */
    public static final Collection<BarcodeFormat> oneDFormats = EnumSet.of(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    /** 二维码 */
    public static final Collection<BarcodeFormat> qrCodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);

    /** Data Matrix */
    public static final Collection<BarcodeFormat> dataMatrixFormats = EnumSet.of(BarcodeFormat.DATA_MATRIX);
}
