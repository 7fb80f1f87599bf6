/*
 * Binds a four-part Iranian plate editor found under a root view: a two-digit field, a letter
 * picked from a five-column grid dialog, a three-digit field and a two-digit field. Picking a
 * letter stores its text and index in letterCheck and letterPos, which validation and reading use.
 * readPlate joins the parts into one string, writPlateFromDbFriendly splits such a string back
 * into the fields, and the static formatPlate turns it into spaced display text.
 */
package ir.solnevo.app.rentalcar.util.cmp;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.util.dialog.GridChoiceDialog;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IranLicensePlate {
    private static final String TAG = "plate-IR";
    /**
     * "--" and position 0 match the placeholder entry inserted at index 0 of the letter list,
     * meaning no letter chosen yet.
     */
    String letterCheck = "--";
    int letterPos = 0;
    EditText plateFirst;
    TextView letterTextView;
    EditText plateSecond;
    EditText plateThirdIran;
    GridChoiceDialog farsiLettersDialog;
    final View root;
    final Context context;


    public IranLicensePlate(View root) {
        this.root = root;
        this.context = root.getContext();
        plateFirst = Objects.requireNonNull(root.findViewById(R.id.plate_first));
        letterTextView = Objects.requireNonNull(root.findViewById(R.id.plate_letter));
        plateSecond = Objects.requireNonNull(root.findViewById(R.id.plate_second));
        plateThirdIran = Objects.requireNonNull(root.findViewById(R.id.plate_third));

        List<String> farsiNumber = new ArrayList<>(Arrays.asList(context.getResources()
                .getStringArray(R.array.farsi_letters)));
        // The placeholder at index 0 gives the dialog an unset state; the same list is the holder
        // so writPlateFromDbFriendly can look a letter up by index.
        farsiNumber.add(0, "--");
        farsiLettersDialog = new GridChoiceDialog(context, letterTextView);
        farsiLettersDialog
                .setColumn(5)
                .setList(farsiNumber)
                .setHolder(farsiNumber)
                .setCheckItem(0)
                .setOnItemClicked((letterCheck, letterPos) -> {
                    Log.i(TAG, "item '" + letterCheck + "' clicked.");
                    this.letterCheck = letterCheck;
                    this.letterPos = letterPos;
                    // GridChoiceDialog hands a null dialog to onClick, so its sheet stays open
                    // unless the callback dismisses it.
                    farsiLettersDialog.dismiss();
                });
    }


    /**
     * Only character counts are checked, not digit content; letterPos 0 is the placeholder, so a
     * real letter must be chosen.
     */
    public boolean isPlateValid() {
        if (plateFirst.length() != 2) return false;
        if (plateSecond.length() != 3) return false;
        if (plateThirdIran.length() != 2) return false;
        return letterPos != 0;
    }


    public String readPlate(@Nullable Locale locale, String sep) {
        if (locale == null) locale = Locale.US;
        // Each field parses with -1 as the fallback; an unparsed field contributes an empty string
        // while its separator is still added, e.g. an empty second field with sep "" gives
        // "21ع97".
        int ip1 = NumberHelper.pars(plateFirst.getText().toString(), -1);
        String p1 = ip1 != -1 ? String.format(locale, "%d", ip1) : "";
        int ip2 = NumberHelper.pars(plateSecond.getText().toString(), -1);
        String p2 = ip2 != -1 ? String.format(locale, "%d", ip2) : "";
        int ip3 = NumberHelper.pars(plateThirdIran.getText().toString(), -1);
        String p3 = ip3 != -1 ? String.format(locale, "%d", ip3) : "";
        // Example: fields 21, 528, 97, letter ع and sep " " give "21 ع 528 97".
        return String.format(locale,"%s%s%s%s", p1 + sep, letterCheck + sep, p2 + sep, p3);
    }


    public String readPlateAsDBFriendly() {
        // US locale keeps ASCII digits whatever the device locale; with an empty sep the result
        // looks like "21ع52897".
        return readPlate(Locale.US, "");
    }


    /**
     * Reverses readPlateAsDBFriendly: characters 0–1 are the first number, then the letter, then
     * three and two digits. It stops at the first number that fails to parse, leaving later fields
     * unchanged.
     */
    public void writPlateFromDbFriendly(String plate) {

        if (plate.length() < 8) return; //not valid make just chack it

        String p1 = plate.substring(0, 2);
        // The three-character letter text shifts the digit parts two places right, so a
        // 10-character minimum replaces the 8-character one.
        int letterEnd = plate.contains("الف") ? 5 :3;
        if(letterEnd==5){//plate length must be at least 10
            if (plate.length() < 10) return;
        }

        String letter = plate.substring(2, letterEnd);
        String p2 = plate.substring(letterEnd, letterEnd+3);
        String p3 = plate.substring(letterEnd+3, letterEnd+5);
        int ip1 = NumberHelper.pars(p1, -1);
        if (ip1 == -1) return;
        // Default locale here, so the fields show the device's digits, unlike the US digits
        // written by readPlate.
        plateFirst.setText(String.format(Locale.getDefault(), "%d", ip1));
        // setCheckItem posts onClick, which updates letterTextView and, through the callback,
        // letterCheck and letterPos on a later loop pass; an unknown letter falls back to the
        // placeholder.
        int posLetter = ((List) farsiLettersDialog.getHolder()).indexOf(letter);
        if (posLetter != -1) { //if could not set letter dropItems letter
            farsiLettersDialog.setCheckItem(posLetter);
        } else {
            farsiLettersDialog.setCheckItem(0);
        }
        int ip2 = NumberHelper.pars(p2, -1);
        if (ip2 == -1) return;
        plateSecond.setText(String.format(Locale.getDefault(), "%d", ip2));
        int ip3 = NumberHelper.pars(p3, -1);
        if (ip3 == -1) return;
        plateThirdIran.setText(String.format(Locale.getDefault(), "%d", ip3));

    }


    /**
     * like input plate char must be 8 then return plate as '21 ع 528 97'
     */
    @Nullable
    public static String formatPlate(@Nullable Locale locale, String plate, boolean irDigitForm) {

        if (locale == null) locale = Locale.getDefault();

        // Returns null for short input or any number that fails to parse.
        if (plate.length() < 8) return null; //not valid make just chack it


        String p1 = plate.substring(0, 2);
        int letterEnd = plate.contains("الف") ? 5 :3;
        if(letterEnd==5){//plate length must be at least 10
            if (plate.length() < 10) return null;
        }

        String letter = plate.substring(2, letterEnd);
        String p2 = plate.substring(letterEnd, letterEnd+3);
        String p3 = plate.substring(letterEnd+3, letterEnd+5);
        int ip1 = NumberHelper.pars(p1, -1);
        if (ip1 == -1) return null;
        int ip2 = NumberHelper.pars(p2, -1);
        if (ip2 == -1) return null;
        int ip3 = NumberHelper.pars(p3, -1);
        if (ip3 == -1) return null;
        // With irDigitForm the order reverses: "21ع52897" gives "97 528 ع 21" instead of "21 ع 528
        // 97".
        if(irDigitForm) {
            return String.format(locale, "%d %d %s %d", ip3, ip2, letter, ip1);
        }
        return String.format(locale, "%d %s %d %d", ip1, letter, ip2, ip3);
    }


}
