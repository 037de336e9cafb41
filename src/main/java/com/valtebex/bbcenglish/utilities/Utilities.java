package com.valtebex.bbcenglish.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.main.TestApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {
    /**
     * When the ping host answered, the "image" field is used; otherwise "image_bbc" is preferred
     * and "image" is the fallback when it is absent.
     */
    public static String getURLImage(ParseProxyObject test, Context context) {
        String strImage;
        if (((TestApplication) context.getApplicationContext()).bServer) {
            strImage = test.getString("image");
        } else {
            String image_bbc = test.getString("image_bbc");
            if (image_bbc != null) {
                strImage = test.getString("image_bbc");
            } else {
                strImage = test.getString("image");
            }
        }
        return strImage;
    }

    /**
     * Always returns a list holding the single value "1".
     */
    public static List<String> getPosted() {
        List<String> listPost = new ArrayList<>();
        listPost.add("1");

        return listPost;
    }

    /**
     * Formats with the default locale as the abbreviated month name, a two-digit day and a
     * four-digit year.
     */
    public static void setDate(Date date, TextView dateTextView) {
        String dateFormat = "MMM dd, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String stringDate = sdf.format(date);
        dateTextView.setText(stringDate);
    }

    /**
     * Maps the strings "1" to "13" to their section labels; any other value leaves the view's text
     * unchanged. section must be non-null.
     */
    public static void setSectionText(String section, TextView sectionTextView) {
        if (section.equals("1")) {
            sectionTextView.setText(R.string.str_section1);
        }
        if (section.equals("2")) {
            sectionTextView.setText(R.string.str_section2);
        }
        if (section.equals("3")) {
            sectionTextView.setText(R.string.str_section3);
        }
        if (section.equals("4")) {
            sectionTextView.setText(R.string.str_section4);
        }
        if (section.equals("5")) {
            sectionTextView.setText(R.string.str_section5);
        }
        if (section.equals("6")) {
            sectionTextView.setText(R.string.str_section6);
        }
        if (section.equals("7")) {
            sectionTextView.setText(R.string.str_section7);
        }
        if (section.equals("8")) {
            sectionTextView.setText(R.string.str_section8);
        }
        if (section.equals("9")) {
            sectionTextView.setText(R.string.str_section9);
        }
        if (section.equals("10")) {
            sectionTextView.setText(R.string.str_section10);
        }
        if (section.equals("11")) {
            sectionTextView.setText(R.string.str_section11);
        }
        if (section.equals("12")) {
            sectionTextView.setText(R.string.str_section12);
        }
        if (section.equals("13")) {
            sectionTextView.setText(R.string.str_section13);
        }
    }

    public static String getYoutubeVideoId(String youtubeUrl) {
        String video_id = "";
        if (youtubeUrl != null && youtubeUrl.trim().length() > 0 && youtubeUrl.startsWith("http")) {

            // Group 7 is the text after the marker up to the first "#", "&" or "?"; the unescaped
            // dot in "youtu.be" matches any character.
            String expression = "^.*((youtu.be" + "\\/)" + "|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            CharSequence input = youtubeUrl;
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.matches()) {
                String groupIndex1 = matcher.group(7);
                if (groupIndex1 != null && groupIndex1.length() == 11)
                    video_id = groupIndex1;
            }
        }
        return video_id;
    }

    /**
     * Returns true only for an active network that is both available and connected; any exception
     * is printed and yields false.
     */
    public static boolean isOnline(Context context) {
        boolean result = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                result = (ni.isAvailable() && ni.isConnected());
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Looks for the file in the "bbc_audio_files" folder at the root of external storage; a null
     * name gives false.
     */
    public static boolean checkFile(String filename) {
        boolean result = false;
        if (filename != null) {
            File direct = new File(Environment.getExternalStorageDirectory() + "/bbc_audio_files");

            File testDir = new File(direct.getAbsolutePath() + "/" + filename);

            if (testDir.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Takes the text between the last "/" and the last ".", then appends ".mp3"; for
     * ".../lesson1.mp4" it returns "lesson1.mp3". When the last dot comes before the last slash,
     * substring throws and null is returned.
     */
    public static String getFileNameFromUrl(String strUrl) {
        String fileName = null;
        if (strUrl != null) {
            try {
                String file = strUrl.substring(strUrl.lastIndexOf('/') + 1, strUrl.lastIndexOf('.'));
                fileName = file + ".mp3";
            } catch (Exception e) {
                Log.wtf("DO THIS", " WHEN SAVE() FAILS");
            }
        }
        return fileName;
    }

    /**
     * Every occurrence of each entry's trimmed term is replaced with the untrimmed term wrapped in
     * bold tags.
     */
    public static String convertTranscriptToHTMl(String html, String transcript) {
        String[] arrStr = transcript.split("\\|");
        String strHTML = html;
        for (String anArrStr : arrStr) {
            String[] arrStr1 = anArrStr.split("~");
            strHTML = strHTML.replace(arrStr1[0].trim(), "<b>" + arrStr1[0] + "</b>");
        }
        return strHTML;
    }

    /**
     * Numbers "1." to "5." get two line breaks and bold, then each entry's term is bolded, with
     * two line breaks added before the first entry's term only.
     */
    public static String convertTodoToHTMl(String html, String todo) {
        String[] arrStr = todo.split("\\|");
        String strHTML = html;
        strHTML = strHTML.replace("1.", "<br/><br/><b>1.</b>");
        strHTML = strHTML.replace("2.", "<br/><br/><b>2.</b>");
        strHTML = strHTML.replace("3.", "<br/><br/><b>3.</b>");
        strHTML = strHTML.replace("4.", "<br/><br/><b>4.</b>");
        strHTML = strHTML.replace("5.", "<br/><br/><b>5.</b>");

        for (int i = 0; i < arrStr.length; i++) {
            String[] arrStr1 = arrStr[i].split("~");
            if (i == 0) {
                strHTML = strHTML.replace(arrStr1[0].trim(), "<br/><br/><b>" + arrStr1[0] + "</b>");
            } else {
                strHTML = strHTML.replace(arrStr1[0].trim(), "<b>" + arrStr1[0] + "</b>");
            }
        }

        return strHTML + "<br/><br/>";
    }

    /**
     * Each entry must contain "~"; it becomes the bold term, a line break, the text after "~" and
     * two more breaks.
     */
    public static String convertVocabularyToHTML(String vocabulary) {
        String[] arrStr = vocabulary.split("\\|");
        String strHTML = "";
        for (int i = 0; i < arrStr.length; i++) {
            String[] arrStr1 = arrStr[i].split("~");
            if (i == (arrStr.length - 1)) {
                strHTML = strHTML + "<b>" + arrStr1[0] + "</b><br />" + arrStr1[1] + "<br /><br />";
            } else {
                strHTML = strHTML + "<b>" + arrStr1[0] + "</b><br />" + arrStr1[1] + "<br /><br />";
            }
        }

        return strHTML + "<br/><br/>";
    }

    public static String convertAnswersToHTML(String answers, String urls) {
        String strHTML = "";
        String[] arrAnswer = answers.trim().split("\\|");
        urls.trim().split("\\|");

        String[] arr1 = arrAnswer[0].split(" - EX: ");
        strHTML += "1. <b>" + arr1[0] + "</b><br/>";
        strHTML += arr1[1].replace(arr1[0].trim(), "<b>" + arr1[0].trim() + "</b>");
        String[] arr2 = arrAnswer[1].split(" - EX: ");
        strHTML += "<br/><br/>2. <b>" + arr2[0] + "</b><br/>";
        strHTML += arr2[1].replace(arr2[0].trim(), "<b>" + arr2[0].trim() + "</b>");
        String[] arr3 = arrAnswer[2].split(" - EX: ");
        strHTML += "<br/><br/>3. <b>" + arr3[0] + "</b><br/>";
        strHTML += arr3[1].replace(arr3[0].trim(), "<b>" + arr3[0].trim() + "</b>");
        String[] arr4 = arrAnswer[3].split(" - EX: ");
        strHTML += "<br/><br/>4. <b>" + arr4[0] + "</b><br/>";
        strHTML += arr4[1].replace(arr4[0].trim(), "<b>" + arr4[0].trim() + "</b>");
        String[] arr5 = arrAnswer[4].split(" - EX: ");
        strHTML += "<br/><br/>5. <b>" + arr5[0] + "</b><br/>";
        strHTML += arr5[1].replace(arr5[0].trim(), "<b>" + arr5[0].trim() + "</b>");

        return strHTML + "<br/><br/>";
    }

    /**
     * Unlike isOnline, this checks only that the active network is connected, and it does not
     * catch exceptions.
     */
    public static Boolean checkConnect(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else
            return false;
    }
}
