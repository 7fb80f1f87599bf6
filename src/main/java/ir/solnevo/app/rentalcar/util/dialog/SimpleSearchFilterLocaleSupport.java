package ir.solnevo.app.rentalcar.util.dialog;

import ir.mirrajabi.searchdialog.SimpleSearchFilter;
import ir.mirrajabi.searchdialog.core.FilterResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;

/**
 * The search dialog's filter made blind to the ways the same Persian text can be typed: before the
 * case-insensitive compare, both title and query get Arabic yeh and alef maksura (ي ى) as Persian
 * yeh (ی), Arabic kaf (ك) as Persian kaf (ک), teh marbuta and heh with yeh (ة ۀ) as heh (ه), the
 * hamza and madda alefs (أ إ آ ٱ) as plain alef (ا), and Persian and Arabic-Indic digits as ASCII
 * digits; harakat and tatweel are dropped. So "پيكان ۲۰۶" finds "پیکان 206".
 */
public class SimpleSearchFilterLocaleSupport<T extends Searchable> extends SimpleSearchFilter<T> {

    public SimpleSearchFilterLocaleSupport(ArrayList<T> items, FilterResultListener<T> filterResultListener,
                                           boolean checkLCS, float accuracyPercentage) {
        super(items, filterResultListener, checkLCS, accuracyPercentage);
    }

    @Override
    protected String normalize(String text) {
        if (text == null) {
            return super.normalize(null);
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                builder.append((char) ('0' + (c - '\u06F0')));
            } else if (c >= '\u0660' && c <= '\u0669') {
                builder.append((char) ('0' + (c - '\u0660')));
            } else if ((c >= '\u064B' && c <= '\u0652') || c == '\u0640') {
                // harakat and tatweel carry no letter
            } else {
                switch (c) {
                    case '\u064A': // ي
                    case '\u0649': // ى
                        builder.append('\u06CC'); // ی
                        break;
                    case '\u0643': // ك
                        builder.append('\u06A9'); // ک
                        break;
                    case '\u0629': // ة
                    case '\u06C0': // ۀ
                        builder.append('\u0647'); // ه
                        break;
                    case '\u0623': // أ
                    case '\u0625': // إ
                    case '\u0622': // آ
                    case '\u0671': // ٱ
                        builder.append('\u0627'); // ا
                        break;
                    default:
                        builder.append(c);
                }
            }
        }
        return super.normalize(builder.toString());
    }
}
