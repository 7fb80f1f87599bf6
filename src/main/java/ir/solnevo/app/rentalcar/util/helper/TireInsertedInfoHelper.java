/*
 * Converts between a seven-part, space-separated tire size string and a TireInfo object, and turns
 * each part into localized display text. Static tables filled once at class load define the
 * allowed codes and values: type and build-type codes map to string resource ids, load indexes map
 * to kilograms, and speed codes map to kilometre limits. parse, isAllValid and the per-field text
 * methods all check input against these same shared tables. The text methods read strings through
 * ConfigApplication's application context, so that context must exist before they are called. Two
 * further helpers convert a date to a week-plus-two-digit-year code and back.
 */
package ir.solnevo.app.rentalcar.util.helper;

import android.content.res.Resources;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TireInsertedInfoHelper {

    /**
     * Keys are the tire type codes accepted in the first token of a tire string; values are string
     * resource ids for their display names.
     */
    public static final Map<String, Integer> tireTypeMap = new HashMap<>();
    public static final Map<String, Integer> tireBuildTypeMap = new HashMap<>();
    /**
     * Load index, 60 to 139, mapped to a load in kilograms; tireLoadIndexText prints the value
     * next to the kilogram string, so index 91 shows as 615.
     */
    public static final Map<Integer, Integer> tireLoadMap = new HashMap<>();
    /**
     * Speed code mapped to its limit in kilometres; keys include parenthesised forms such as
     * "(W)", so parse only matches them if the token carries the parentheses.
     */
    public static final Map<String, Integer> tireSpeedMap = new HashMap<>();
    /**
     * Width, ratio and diameter values are checked with List.contains, so a value must equal one
     * of these entries exactly to be accepted.
     */
    public static final List<Integer> tireWidthList = new ArrayList<>();
    public static final List<Integer> tireRatioList = new ArrayList<>();
    /**
     * Float entries compare by Float.equals, so a parsed "16.5" or "16.0" matches 16.5f or 16f.
     */
    public static final List<Float> ringDiameterList = new ArrayList<>();

    static {
        tireTypeMap.put("P", R.string.passenger_car);
        tireTypeMap.put("LT", R.string.light_truck);
        tireTypeMap.put("ST", R.string.special_trailer);
        tireTypeMap.put("T", R.string.temporary_tire);

        tireBuildTypeMap.put("B", R.string.tire_bias_belt);
        tireBuildTypeMap.put("D", R.string.tire_diagonal);
        tireBuildTypeMap.put("R", R.string.tire_radial);

        tireWidthList.add(145);
        tireWidthList.add(155);
        tireWidthList.add(165);
        tireWidthList.add(175);
        tireWidthList.add(185);
        tireWidthList.add(195);
        tireWidthList.add(205);
        tireWidthList.add(215);
        tireWidthList.add(225);
        tireWidthList.add(235);
        tireWidthList.add(245);
        tireWidthList.add(255);
        tireWidthList.add(265);
        tireWidthList.add(275);
        tireWidthList.add(285);
        tireWidthList.add(295);
        tireWidthList.add(305);
        tireWidthList.add(315);
        tireWidthList.add(325);
        tireWidthList.add(335);
        tireWidthList.add(345);
        tireWidthList.add(355);
        tireWidthList.add(365);
        tireWidthList.add(375);
        tireWidthList.add(405);

        tireRatioList.add(25);
        tireRatioList.add(30);
        tireRatioList.add(35);
        tireRatioList.add(40);
        tireRatioList.add(45);
        tireRatioList.add(50);
        tireRatioList.add(60);
        tireRatioList.add(70);
        tireRatioList.add(80);
        tireRatioList.add(90);

        ringDiameterList.add(13f);
        ringDiameterList.add(14f);
        ringDiameterList.add(15f);
        ringDiameterList.add(16f);
        ringDiameterList.add(16.5f);
        ringDiameterList.add(17f);
        ringDiameterList.add(18f);
        ringDiameterList.add(19f);
        ringDiameterList.add(20f);
        ringDiameterList.add(21f);
        ringDiameterList.add(22f);
        ringDiameterList.add(23f);
        ringDiameterList.add(24f);
        ringDiameterList.add(26f);
        ringDiameterList.add(28f);
        ringDiameterList.add(30f);
        ringDiameterList.add(31f);
        ringDiameterList.add(32f);
        ringDiameterList.add(33f);
        ringDiameterList.add(34f);
        ringDiameterList.add(34f);
        ringDiameterList.add(35f);
        ringDiameterList.add(36f);
        ringDiameterList.add(37f);
        ringDiameterList.add(38f);
        ringDiameterList.add(39f);
        ringDiameterList.add(40f);
        ringDiameterList.add(41f);
        ringDiameterList.add(42f);
        ringDiameterList.add(43f);
        ringDiameterList.add(44f);
        ringDiameterList.add(45f);
        ringDiameterList.add(46f);
        ringDiameterList.add(47f);
        ringDiameterList.add(48f);
        ringDiameterList.add(49f);
        ringDiameterList.add(50f);
        ringDiameterList.add(51f);
        ringDiameterList.add(52f);
        ringDiameterList.add(53f);
        ringDiameterList.add(54f);

        tireLoadMap.put(60, 250);
        tireLoadMap.put(61, 257);
        tireLoadMap.put(62, 265);
        tireLoadMap.put(63, 272);
        tireLoadMap.put(64, 280);
        tireLoadMap.put(65, 290);
        tireLoadMap.put(66, 300);
        tireLoadMap.put(67, 307);
        tireLoadMap.put(68, 315);
        tireLoadMap.put(69, 325);
        tireLoadMap.put(70, 335);
        tireLoadMap.put(71, 345);
        tireLoadMap.put(72, 355);
        tireLoadMap.put(73, 365);
        tireLoadMap.put(74, 375);
        tireLoadMap.put(75, 387);
        tireLoadMap.put(76, 400);
        tireLoadMap.put(77, 412);
        tireLoadMap.put(78, 425);
        tireLoadMap.put(79, 437);
        tireLoadMap.put(80, 450);
        tireLoadMap.put(81, 462);
        tireLoadMap.put(82, 475);
        tireLoadMap.put(83, 487);
        tireLoadMap.put(84, 500);
        tireLoadMap.put(85, 515);
        tireLoadMap.put(86, 530);
        tireLoadMap.put(87, 545);
        tireLoadMap.put(88, 560);
        tireLoadMap.put(89, 580);
        tireLoadMap.put(90, 600);
        tireLoadMap.put(91, 615);
        tireLoadMap.put(92, 630);
        tireLoadMap.put(93, 650);
        tireLoadMap.put(94, 670);
        tireLoadMap.put(95, 690);
        tireLoadMap.put(96, 710);
        tireLoadMap.put(97, 730);
        tireLoadMap.put(98, 750);
        tireLoadMap.put(99, 775);
        tireLoadMap.put(100, 800);
        tireLoadMap.put(101, 825);
        tireLoadMap.put(102, 850);
        tireLoadMap.put(103, 875);
        tireLoadMap.put(104, 900);
        tireLoadMap.put(105, 925);
        tireLoadMap.put(106, 950);
        tireLoadMap.put(107, 975);
        tireLoadMap.put(108, 1000);
        tireLoadMap.put(109, 1030);
        tireLoadMap.put(110, 1060);
        tireLoadMap.put(111, 1090);
        tireLoadMap.put(112, 1120);
        tireLoadMap.put(113, 1150);
        tireLoadMap.put(114, 1180);
        tireLoadMap.put(115, 1215);
        tireLoadMap.put(116, 1250);
        tireLoadMap.put(117, 1285);
        tireLoadMap.put(118, 1320);
        tireLoadMap.put(119, 1360);
        tireLoadMap.put(120, 1400);
        tireLoadMap.put(121, 1450);
        tireLoadMap.put(122, 1500);
        tireLoadMap.put(123, 1550);
        tireLoadMap.put(124, 1600);
        tireLoadMap.put(125, 1650);
        tireLoadMap.put(126, 1700);
        tireLoadMap.put(127, 1750);
        tireLoadMap.put(128, 1800);
        tireLoadMap.put(129, 1850);
        tireLoadMap.put(130, 1900);
        tireLoadMap.put(131, 1950);
        tireLoadMap.put(132, 2000);
        tireLoadMap.put(133, 2065);
        tireLoadMap.put(134, 2125);
        tireLoadMap.put(135, 2185);
        tireLoadMap.put(136, 2245);
        tireLoadMap.put(137, 2305);
        tireLoadMap.put(138, 2365);
        tireLoadMap.put(139, 2435);

        tireSpeedMap.put("A1", 5);
        tireSpeedMap.put("A2", 10);
        tireSpeedMap.put("A3", 15);
        tireSpeedMap.put("A4", 20);
        tireSpeedMap.put("A5", 25);
        tireSpeedMap.put("A6", 30);
        tireSpeedMap.put("A7", 35);
        tireSpeedMap.put("A8", 40);
        tireSpeedMap.put("B", 50);
        tireSpeedMap.put("C", 60);
        tireSpeedMap.put("D", 65);
        tireSpeedMap.put("E", 70);
        tireSpeedMap.put("F", 80);
        tireSpeedMap.put("G", 90);
        tireSpeedMap.put("J", 100);
        tireSpeedMap.put("K", 110);
        tireSpeedMap.put("L", 120);
        tireSpeedMap.put("M", 130);
        tireSpeedMap.put("N", 140);
        tireSpeedMap.put("P", 150);
        tireSpeedMap.put("Q", 160);
        tireSpeedMap.put("R", 170);
        tireSpeedMap.put("S", 180);
        tireSpeedMap.put("T", 190);
        tireSpeedMap.put("U", 200);
        tireSpeedMap.put("H", 210);
        tireSpeedMap.put("V", 240);
        tireSpeedMap.put("Z", 265);
        tireSpeedMap.put("W", 270);
        tireSpeedMap.put("(W)", 295);
        tireSpeedMap.put("Y", 300);
        tireSpeedMap.put("(Y)", 400);
    }



    /**
     * Holds the seven parts of one tire size, in the order parse reads them and pack writes them;
     * any part may be null when it was missing or not found in the tables.
     */
    public static class TireInfo {

        private String type;

        private Integer width;

        private Integer ratio;

        private String buildType;

        private Float ringDiameter;

        private Integer loadIndex;

        private String speedIndex;

        /**
         * True only when every field is non-null and present in its table; a field that is set but
         * unknown, such as ratio 55, makes it false.
         */
        public boolean isAllValid() {
            return type != null && width != null && ratio != null && buildType != null && ringDiameter != null &&
                    loadIndex != null && speedIndex != null &&

                    tireTypeMap.containsKey(type) && tireWidthList.contains(width) && tireRatioList.contains(ratio) &&
                    tireBuildTypeMap.containsKey(buildType) && ringDiameterList.contains(ringDiameter) &&
                    tireLoadMap.containsKey(loadIndex) && tireSpeedMap.containsKey(speedIndex);
        }

        /**
         * True when no field is set, which is the case for a fresh TireInfo or one whose parse
         * found none of its tokens in the tables.
         */
        public boolean isAllNull() {
            return type == null && width == null && ratio == null && buildType == null && ringDiameter == null &&
                    loadIndex == null && speedIndex == null;
        }

        public String getType() {
            return type;
        }

        /**
         * Each setter returns this, which lets parse fill all seven fields in one chained
         * expression.
         */
        public TireInfo setType(String type) {
            this.type = type;
            return this;
        }

        public Integer getWidth() {
            return width;
        }

        public TireInfo setWidth(Integer width) {
            this.width = width;
            return this;
        }

        public Integer getRatio() {
            return ratio;
        }

        public TireInfo setRatio(Integer ratio) {
            this.ratio = ratio;
            return this;
        }

        public String getBuildType() {
            return buildType;
        }

        public TireInfo setBuildType(String buildType) {
            this.buildType = buildType;
            return this;
        }

        public Float getRingDiameter() {
            return ringDiameter;
        }

        public TireInfo setRingDiameter(Float ringDiameter) {
            this.ringDiameter = ringDiameter;
            return this;
        }

        public Integer getLoadIndex() {
            return loadIndex;
        }

        public TireInfo setLoadIndex(Integer loadIndex) {
            this.loadIndex = loadIndex;
            return this;
        }

        public String getSpeedIndex() {
            return speedIndex;
        }

        public TireInfo setSpeedIndex(String speedIndex) {
            this.speedIndex = speedIndex;
            return this;
        }



        /**
         * Builds display text by appending each non-null field's text followed by separator, so a
         * non-empty result always ends with separator. Type, build type, load and speed are
         * skipped when their code is not in its table, because their text methods return null;
         * width, ratio and ring diameter are printed whatever their value. Those three always get
         * their labels, while withLabels only controls the other four.
         */
        public String humanText (String separator, boolean withLabels) {
            ConfigApplication.getAppContext().getResources();
            String output = "";

            if (type != null) {
                String theText = tireTypeText(type, withLabels);
                if (theText != null) {
                    output += theText + separator;
                }
            }

            if (width != null) {
                output += tireWidthText(width, true) + separator;
            }

            if (ratio != null) {
                output += tireRatioText(ratio, true) + separator;
            }

            if (buildType != null) {
                String theText = tireBuildTypeText(buildType, withLabels);
                if (theText != null) {
                    output += theText + separator;
                }
            }

            if (ringDiameter != null) {
                output += tireRingDiameterText(ringDiameter, true) + separator;
            }

            if (loadIndex != null) {
                String theText = tireLoadIndexText(loadIndex, withLabels);
                if (theText != null) {
                    output += theText + separator;
                }
            }

            if (speedIndex != null) {
                String theText = tireSpeedIndexText(speedIndex, withLabels);
                if (theText != null) {
                    output += theText + separator;
                }
            }

            // Returns an empty string when every field is null or every set code was skipped.
            return output;
        }
    }



    /**
     * Encodes a date as its week of year followed by the two-digit week-based year, using the
     * default locale's calendar. For example, week 12 of 2024 gives "1224", and week 5 of 2023
     * gives "523", since the week is not padded.
     */
    public static String convertDateTo4Digit(Date theDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(theDate);

        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int weekYear = calendar.get(Calendar.YEAR);
        // A late-December day that the calendar counts as week 1 belongs to the next year's weeks,
        // and an early-January day counted as week 52 or 53 belongs to the previous year.
        // Adjusting the year keeps week and year consistent, so decoding lands in the right week.
        if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            weekYear++;
        } else if (week >= 52 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
            weekYear--;
        }
        // Only the last two digits are kept, so the year's century is lost and convert4DigitToDate
        // assumes 2000 to 2099.
        int year = weekYear % 100;

        // year is zero-padded so convert4DigitToDate can split it off with % 100
        return String.format(Locale.getDefault(), "%d%02d", week, year);
    }


    /**
     * Reverses convertDateTo4Digit: the last two digits are the year after 2000 and the rest is
     * the week. "1224" gives year 2024, week 12, and "523" gives 2023, week 5. Returns null when
     * the text is null or not an integer.
     */
    public static Date convert4DigitToDate(String digit4) {
        try {
            int intValue = Integer.parseInt(digit4);
            int year = intValue % 100 + 2000;
            int week = intValue / 100;

            // Only YEAR and WEEK_OF_YEAR are set, so the other fields, such as the time of day,
            // come from the current moment and the result is some instant within that week, not
            // its first day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.WEEK_OF_YEAR, week);

            return calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads a tire string such as "P 205 55 R 16 91 V" into a TireInfo. Returns null when the text
     * is null, has fewer than seven space-separated tokens, or has a non-numeric token where a
     * number is expected, because the exception is caught and printed. Tokens beyond the seventh
     * are ignored.
     */
    public static TireInfo parse(String tireInfoText) {
        try {
            TireInfo tireInfo = new TireInfo();
            // Splits on single spaces only, so two spaces in a row produce an empty token, which
            // shifts the later positions or fails to parse as a number.
            String[] details = tireInfoText.trim().split(" ");

            // A token that parses but is not in its table becomes null instead of failing the
            // whole parse; in "P 205 55 R 16 91 V" ratio 55 is not listed, so ratio is null and
            // isAllValid returns false.
            tireInfo.setType(tireTypeMap.containsKey(details[0]) ? details[0] : null)
                    .setWidth(tireWidthList.contains(Integer.parseInt(details[1])) ? Integer.parseInt(details[1]) : null)
                    .setRatio(tireRatioList.contains(Integer.parseInt(details[2])) ? Integer.parseInt(details[2]) : null)
                    .setBuildType(tireBuildTypeMap.containsKey(details[3]) ? details[3] : null)
                    .setRingDiameter(ringDiameterList.contains(Float.parseFloat(details[4])) ? Float.parseFloat(details[4]) : null)
                    .setLoadIndex(tireLoadMap.containsKey(Integer.parseInt(details[5])) ? Integer.parseInt(details[5]) : null)
                    .setSpeedIndex(tireSpeedMap.containsKey(details[6]) ? details[6] : null);

            return tireInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Writes the seven fields back in parse order with single spaces. A null field is written as
     * the word "null", which parse accepts for text fields but rejects for numeric ones, so the
     * result only parses back when width, ratio, ring diameter and load index are set. The
     * diameter prints in Float form, such as "16.0", which parse reads back as 16f.
     */
    public static String pack (TireInfo tireInfo) {
        String output = "";
        output += tireInfo.getType() + " ";
        output += tireInfo.getWidth() + " ";
        output += tireInfo.getRatio() + " ";
        output += tireInfo.getBuildType() + " ";
        output += tireInfo.getRingDiameter() + " ";
        output += tireInfo.getLoadIndex() + " ";
        output += tireInfo.getSpeedIndex();

        return output;
    }



    /**
     * Gives "code (name)", for example "P (" plus the passenger-car string plus ")", prefixed by
     * the tire-type label and a space when withLabel is set. Returns null for a code that is not
     * in tireTypeMap.
     */
    public static String tireTypeText(String type, boolean withLabel) {
        Resources resources = ConfigApplication.getAppContext().getResources();
        Integer theResourceId = tireTypeMap.get(type);
        return theResourceId != null ? String.format(Locale.getDefault(), "%s%s (%s)",
                withLabel ? resources.getString(R.string.tire_type) + " " : "", type, resources.getString(theResourceId)) : null;
    }


    /**
     * Formats the width with the default locale's digits, prefixed by the width label and a colon
     * when withLabel is set.
     */
    public static String tireWidthText(int type, boolean withLabel) {
        Resources resources = ConfigApplication.getAppContext().getResources();
        if (withLabel) {
            return String.format(Locale.getDefault(), "%s: %d", resources.getString(R.string.tire_width), type);
        } else {
            return String.format(Locale.getDefault(), "%d", type);
        }
    }


    public static String tireRatioText(Integer type, boolean withLabel) {
        Resources resources = ConfigApplication.getAppContext().getResources();
        if (withLabel) {
            return String.format(Locale.getDefault(), "%s: %d", resources.getString(R.string.tire_ratio), type);
        } else {
            return String.format(Locale.getDefault(), "%d", type);
        }
    }

    public static String tireBuildTypeText(String type, boolean withLabel) {
        Resources resources = ConfigApplication.getAppContext().getResources();
        Integer theResourceId = tireBuildTypeMap.get(type);
        return theResourceId != null ? String.format(Locale.getDefault(), "%s%s (%s)",
                withLabel ? resources.getString(R.string.tire_build_type) + " " : "", type, resources.getString(theResourceId)) : null;
    }


    /**
     * Always shows one decimal place, so 16f shows as "16.0" and 16.5f as "16.5".
     */
    public static String tireRingDiameterText(Float type, boolean withLabel) {
        Resources resources = ConfigApplication.getAppContext().getResources();
        if (withLabel) {
            return String.format(Locale.getDefault(), "%s: %.1f", resources.getString(R.string.tire_ring_diameter), type);
        } else {
            return String.format(Locale.getDefault(), "%.1f", type);
        }
    }


    /**
     * Gives "index (kilograms unit) " with a trailing space, for example index 91 gives "91 (615 "
     * plus the kilogram string plus ") ". Returns null for an index that is not in tireLoadMap.
     */
    public static String tireLoadIndexText(Integer type, boolean withLabel) {
        Resources resources = ConfigApplication.getAppContext().getResources();
        Integer loadIndex = tireLoadMap.get(type);
        return loadIndex != null ? String.format(Locale.getDefault(), "%s%d (%d %s) ",
                withLabel ? resources.getString(R.string.tire_load_limit) + " " : "", type, loadIndex, resources.getString(R.string.kilogram)) : null;
    }


    /**
     * Same layout as the load text, also with a trailing space: code V gives "V (240 " plus the
     * kilometre string plus ") ". Returns null for a code that is not in tireSpeedMap.
     */
    public static String tireSpeedIndexText(String type, boolean withLabel) {
        Resources resources = ConfigApplication.getAppContext().getResources();
        Integer maxSpeed = tireSpeedMap.get(type);
        return maxSpeed != null ? String.format(Locale.getDefault(), "%s%s (%d %s) ",
                withLabel ? resources.getString(R.string.tire_speed_limit) + " " : "", type, maxSpeed, resources.getString(R.string.kilometer)) : null;
    }

}
