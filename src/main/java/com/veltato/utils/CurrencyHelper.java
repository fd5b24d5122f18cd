/*
 * Formats prices and names currencies from a three-letter code, using string resources chosen per
 * code. formatPrice reads the current code from the shared login preferences on every call and
 * fills the matching template with the price text. getCurrencyName maps a code passed to it onto a
 * display name. Both methods know the same 21 codes and fall back to the none resources for any
 * other code. Adding a currency therefore needs a case in each switch plus its plain, _y and
 * _currency string resources.
 */
package com.veltato.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.veltato.paipaidudit.R;

public class CurrencyHelper {
    /**
     * Reassigned from the context on every formatPrice call, so nothing carries over between calls
     * through it.
     */
    private SharedPreferences prefs;
    private static CurrencyHelper instance;

    private CurrencyHelper() {
    }

    /**
     * Lazily created singleton; synchronized so that two threads calling at once get the same
     * instance.
     */
    public synchronized static CurrencyHelper getInstance() {
        if (instance == null) {
            instance = new CurrencyHelper();
        }
        return instance;
    }

    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
    public String formatPrice(Context context, Boolean is_y, String price){
        String str;
        prefs = context.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        // The code comes from the "currency" key; a missing key yields the default, which matches
        // no case, so the none templates are used.
        String code = prefs.getString("currency","");
        // A String switch compares exactly, so "usd" in lower case does not match USD and takes
        // the default branch.
        switch (code){
            case "CNY":
                // With currency CNY, is_y true and price "9.90", the result is String.format of
                // the cny_y template with "9.90"; with is_y false the cny template is used. Every
                // case below follows this pattern.
                str = is_y?String.format(context.getResources().getString(R.string.cny_y),price):String.format(context.getResources().getString(R.string.cny),price);
                break;
            case "GBP":
                str = is_y?String.format(context.getResources().getString(R.string.gbp_y),price):String.format(context.getResources().getString(R.string.gbp),price);
                break;
            case "HKD":
                str = is_y?String.format(context.getResources().getString(R.string.hkd_y),price):String.format(context.getResources().getString(R.string.hkd),price);
                break;
            case "CHF":
                str = is_y?String.format(context.getResources().getString(R.string.chf_y),price):String.format(context.getResources().getString(R.string.chf),price);
                break;
            case "SGD":
                str = is_y?String.format(context.getResources().getString(R.string.sgd_y),price):String.format(context.getResources().getString(R.string.sgd),price);
                break;
            case "SEK":
                str = is_y?String.format(context.getResources().getString(R.string.sek_y),price):String.format(context.getResources().getString(R.string.sek),price);
                break;
            case "DKK":
                str = is_y?String.format(context.getResources().getString(R.string.dkk_y),price):String.format(context.getResources().getString(R.string.dkk),price);
                break;
            case "NOK":
                str = is_y?String.format(context.getResources().getString(R.string.nok_y),price):String.format(context.getResources().getString(R.string.nok),price);
                break;
            case "CAD":
                str = is_y?String.format(context.getResources().getString(R.string.cad_y),price):String.format(context.getResources().getString(R.string.cad),price);
                break;
            case "AUD":
                str = is_y?String.format(context.getResources().getString(R.string.aud_y),price):String.format(context.getResources().getString(R.string.aud),price);
                break;
            case "MYR":
                str = is_y?String.format(context.getResources().getString(R.string.myr_y),price):String.format(context.getResources().getString(R.string.myr),price);
                break;
            case "EUR":
                str = is_y?String.format(context.getResources().getString(R.string.eur_y),price):String.format(context.getResources().getString(R.string.eur),price);
                break;
            case "THB":
                str = is_y?String.format(context.getResources().getString(R.string.thb_y),price):String.format(context.getResources().getString(R.string.thb),price);
                break;
            case "NZD":
                str = is_y?String.format(context.getResources().getString(R.string.nzd_y),price):String.format(context.getResources().getString(R.string.nzd),price);
                break;
            case "USD":
                str = is_y?String.format(context.getResources().getString(R.string.usd_y),price):String.format(context.getResources().getString(R.string.usd),price);
                break;
            case "JPY":
                str = is_y?String.format(context.getResources().getString(R.string.jpy_y),price):String.format(context.getResources().getString(R.string.jpy),price);
                break;
            case "KRW":
                str = is_y?String.format(context.getResources().getString(R.string.krw_y),price):String.format(context.getResources().getString(R.string.krw),price);
                break;
            case "IDR":
                str = is_y?String.format(context.getResources().getString(R.string.idr_y),price):String.format(context.getResources().getString(R.string.idr),price);
                break;
            case "PHP":
                str = is_y?String.format(context.getResources().getString(R.string.php_y),price):String.format(context.getResources().getString(R.string.php),price);
                break;
            case "LKR":
                str = is_y?String.format(context.getResources().getString(R.string.lkr_y),price):String.format(context.getResources().getString(R.string.lkr),price);
                break;
            case "RUB":
                str = is_y?String.format(context.getResources().getString(R.string.rub_y),price):String.format(context.getResources().getString(R.string.rub),price);
                break;
            default:
                // Unknown or missing codes use the none or none_y templates; context.getString
                // does the same lookup as getResources().getString.
                str = is_y?String.format(context.getString(R.string.none_y),price):String.format(context.getString(R.string.none),price);
                break;

        }
        return str;

    }

    /**
     * Unlike formatPrice, this method takes the code as a parameter and does not read the
     * preferences.
     */
    public String getCurrencyName(Context context,String code){
        String name = "";

        // A null or empty code returns "" without touching resources, while an unknown non-empty
        // code gets the none_currency name. formatPrice instead treats an empty code as unknown.
        if (code==null||code.equals("")){
            return name;
        }

        // Matching is exact and case-sensitive, as in formatPrice, so "eur" returns none_currency
        // rather than the EUR name.
        switch (code){
            case "CNY":
                name =context.getResources().getString(R.string.cny_currency);
                break;
            case "GBP":
                name = context.getResources().getString(R.string.gbp_currency);
                break;
            case "HKD":
                name = context.getResources().getString(R.string.hkd_currency);
                break;
            case "CHF":
                name = context.getResources().getString(R.string.chf_currency);
                break;
            case "SGD":
                name = context.getResources().getString(R.string.sgd_currency);
                break;
            case "SEK":
                name = context.getResources().getString(R.string.sek_currency);
                break;
            case "DKK":
                name = context.getResources().getString(R.string.dkk_currency);
                break;
            case "NOK":
                name = context.getResources().getString(R.string.nok_currency);
                break;
            case "CAD":
                name = context.getResources().getString(R.string.cad_currency);
                break;
            case "AUD":
                name = context.getResources().getString(R.string.aud_currency);
                break;
            case "MYR":
                name = context.getResources().getString(R.string.myr_currency);
                break;
            case "EUR":
                name = context.getResources().getString(R.string.eur_currency);
                break;
            case "THB":
                name = context.getResources().getString(R.string.thb_currency);
                break;
            case "NZD":
                name = context.getResources().getString(R.string.nzd_currency);
                break;
            case "USD":
                name = context.getResources().getString(R.string.usd_currency);
                break;
            case "JPY":
                name = context.getResources().getString(R.string.jpy_currency);
                break;
            case "KRW":
                name = context.getResources().getString(R.string.krw_currency);
                break;
            case "IDR":
                name = context.getResources().getString(R.string.idr_currency);
                break;
            case "PHP":
                name = context.getResources().getString(R.string.php_currency);
                break;
            case "LKR":
                name = context.getResources().getString(R.string.lkr_currency);
                break;
            case "RUB":
                name = context.getResources().getString(R.string.rub_currency);
                break;
            default:
                name = context.getString(R.string.none_currency);
                break;

        }
        return name;

    }

}
