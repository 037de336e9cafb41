/*
 * Shows one lesson item, passed in the launching intent as a serialized ParseProxyObject, and lets
 * the user read it, watch it, save it as a favourite, download its audio and play it. The item's
 * trimmed section code picks the toolbar title and decides which of three text panels, or the
 * embedded video, loadData fills. Favourite and download state are kept per item in two preference
 * files keyed by its object id, and the audio file sits in a fixed folder on external storage.
 * Each button asks checkFile at click time whether that file exists before choosing between
 * download or delete, and between local or remote playback. Downloads run in DownloadFileAsync,
 * which drives the progress dialog built by onCreateDialog through the shared mProgressDialog and
 * mTask fields. Playback is handed to the application object through the "AudioManager"
 * preferences and a full-screen popup.
 */
package com.valtebex.bbcenglish.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.utilities.JellyBeanSpanFixTextView;
import com.valtebex.bbcenglish.utilities.ParseProxyObject;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_Detail extends AppCompatActivity {
/**
 * Set to this activity in onCreate so that listeners and the download task, where this means the
 * inner object, can still build dialogs and toasts.
 */
Context mContext;
    /**
     * The web view taken from the layout in onCreate; onPause, onResume and onDestroy act on it
     * for every section, not only the video section, so the layout must always contain it.
     */
    WebView displayVideo;
    /**
     * Trimmed section code such as "1" to "12", compared as a string; a code outside those leaves
     * the title untouched and lets loadData fill no panel and load no ad.
     */
    String section;
     /**
      * The item on show; its getString keys (title, summary, transcript, vocabulary, exercise,
      * audio, audio_bbc, video) feed the panels and audio, and getObjectId is the key in both
      * preference files.
      */
     ParseProxyObject test;
    /**
     * Its icon reflects whether the audio file exists: trash when downloaded, download arrow
     * otherwise; onPostExecute and the delete handler switch it after they change the file.
     */
    ImageButton buttonDownload;
    com.google.android.gms.ads.AdView googleAd;
    AdView facebookAd;

    /**
     * Id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog only
     * for this id and returns null for any other.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Created on the first showDialog through onCreateDialog and updated by onProgressUpdate, so
     * it is null until a download has started.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The most recently started download; each startDownload replaces it, and the Stop button
     * cancels whichever task it holds.
     */
    DownloadFileAsync mTask;
    /**
     * The order matters: the item must be read before the title checks, loadData and
     * configButtonDownload, since all of them read test or section, and section must be set before
     * the menu is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_detail);
        Random ran = new Random();
        // nextInt(3) returns 0, 1 or 2, so the interstitial is requested on about one opening in
        // three.
        int x = ran.nextInt(3);
        if(x==1){
            TestApplication appState = ((TestApplication)getApplicationContext());
            appState.displayInterstitial();

        }

        displayVideo = (WebView) findViewById(R.id.webView);

        // Entry animation; onBackPressed applies the matching reverse pair on the way out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent must carry "testObject"; the next line reads it straight away.
        test = (ParseProxyObject) getIntent().getSerializableExtra("testObject");
        // Trimmed so that a code stored with spaces, such as " 3 ", still matches the comparisons
        // below.
        section=test.getString("section").trim();

        // Each known code sets a fixed programme title with the item's own title as subtitle; the
        // codes are distinct, so at most one of these independent checks matches.
        if(section.equals("1")){
            getSupportActionBar().setTitle("The English We Speak");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("2")){


            getSupportActionBar().setTitle("Words in the News");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("3")){
            getSupportActionBar().setTitle("6 Minute English");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("4")){
            getSupportActionBar().setTitle("The Sounds of English");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("5")){
            getSupportActionBar().setTitle("Drama");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("6")){
            getSupportActionBar().setTitle("News Report");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("7")){
            getSupportActionBar().setTitle("Lingohack");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("8")){
            getSupportActionBar().setTitle("6 Minute Vocabulary");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("9")){
            getSupportActionBar().setTitle("6 Minute Grammar");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("10")){
            getSupportActionBar().setTitle("English at Work");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("11")){
            getSupportActionBar().setTitle("Shakespeare Speaks");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }
        if(section.equals("12")){
            getSupportActionBar().setTitle("News Review");
            getSupportActionBar().setSubtitle(test.getString("title"));
        }

        // Fills the panels only after the toolbar is set and before the buttons below are wired.
        loadData();


        ImageButton imgExercise = (ImageButton)findViewById(R.id.imageButton3);
        // The exercise button is hidden for every section.
        imgExercise.setVisibility(View.GONE);


        Button buttonAnswers = (Button)findViewById(R.id.buttonAnswers);

        // The answers button is shown only for section "2".
        if(test.getString("section").trim().equals("2")){
            buttonAnswers.setVisibility(View.VISIBLE);
        }else {
            buttonAnswers.setVisibility(View.GONE);
        }

        buttonAnswers.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            }

        });
        final ImageButton favoritesButtom = (ImageButton)findViewById(R.id.imageButton);
        // An item counts as a favourite only while its object id is present as a key; the stored
        // value is the id itself and only its presence matters.
        final SharedPreferences shf = this.getSharedPreferences(
                "f_key_bbcenglish", MODE_PRIVATE);
        String strPref = shf.getString(test.getObjectId(), null);
        if(strPref!=null){
            favoritesButtom.setImageResource(R.drawable.ic_action_important_1);

        }else{
            favoritesButtom.setImageResource(R.drawable.ic_action_important);
        }
        // Re-reads the preference on every tap instead of trusting state captured in onCreate, so
        // the icon and the stored flag cannot drift apart; apply writes in the background but
        // updates the in-memory value at once.
        favoritesButtom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences shf = Activity_Detail.this.getSharedPreferences(
                        "f_key_bbcenglish", MODE_PRIVATE);
                String strPref = shf.getString(test.getObjectId(), null);
                if(strPref!=null){
                    SharedPreferences.Editor editor = shf.edit();
                    editor.remove(test.getObjectId());
                    editor.apply();
                    favoritesButtom.setImageResource(R.drawable.ic_action_important);
                }else{
                    SharedPreferences.Editor editor = shf.edit();
                    editor.putString(test.getObjectId(), test.getObjectId());
                    editor.apply();
                    favoritesButtom.setImageResource(R.drawable.ic_action_important_1);
                }

            }
        });
        // Wired last because it also needs the item and the section code.
        configButtonDownload();
    }

    /**
     * Section "4" is video only and gets no download button; for other sections the icon starts
     * from checkFile, and a tap either confirms and deletes the file or starts a download.
     */
    private void configButtonDownload(){
        buttonDownload = (ImageButton)findViewById(R.id.imageButton2);
        if(test.getString("section").trim().equals("4")){
            buttonDownload.setVisibility(View.GONE);
        }else {
            buttonDownload.setVisibility(View.VISIBLE);
            // If the item has no "audio" value, getFileNameFromUrl returns null and checkFile
            // returns false, so the download icon is shown.
            if(checkFile(getFileNameFromUrl(test.getString("audio")))){
                buttonDownload.setImageResource(R.drawable.trash);
            }else{
                buttonDownload.setImageResource(R.drawable.ic_action_download1);
            }
            buttonDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Checked again at tap time because a download or delete since onCreate may
                    // have changed the file.
                    if (checkFile(getFileNameFromUrl(test.getString("audio")))) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        // Setting Dialog Title
                        alertDialog.setTitle("Confirm Delete...");
                        // Setting Dialog Message
                        alertDialog.setMessage("Are you sure you want delete audio this ?");
                        // Setting Icon to Dialog
                        alertDialog.setIcon(R.drawable.trash);

                        // Setting Positive "Yes" Button
                        alertDialog.setPositiveButton("YES",
                                new DialogInterface.OnClickListener() {
                                    // The download marker is removed first and the file deleted
                                    // only if it still exists; the toast and the icon reset happen
                                    // even if the file was already gone.
                                    public void onClick(DialogInterface dialog, int which) {
                                        //delete
                                        boolean bExitsFile = false;


                                        SharedPreferences shf = Activity_Detail.this.getSharedPreferences(
                                                "key_bbcenglish", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = shf.edit();
                                        editor.remove(test.getObjectId());
                                        editor.apply();

                                        if (checkFile(getFileNameFromUrl(test.getString("audio")))) {
                                            bExitsFile = true;
                                        }


                                        if (bExitsFile) {
                                            // Built from the same folder and file name as
                                            // checkFile, so the delete targets exactly the file
                                            // that made the button show the trash icon.
                                            File direct = new File(Environment.getExternalStorageDirectory()
                                                    + "/bbc_audio_files");
                                            File file = new File(direct, getFileNameFromUrl(test.getString("audio")));
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                        Toast.makeText(mContext.getApplicationContext(), "Deleted", Toast.LENGTH_LONG).show();
                                        buttonDownload.setImageResource(R.drawable.ic_action_download1);


                                    }
                                });

                        // Setting Negative "NO" Button
                        alertDialog.setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        // Showing Alert Message
                        alertDialog.show();
                    }else{
                        // In this branch the file is already known to be absent, so the condition
                        // reduces to having no connection; with a connection the "audio" URL is
                        // downloaded.
                        if (!checkConnect() && !checkFile(getFileNameFromUrl(test.getString("audio")))) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connection),
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            startDownload(test.getString("audio"));
                        }

                    }
                }
            });
        }
    }
    /**
     * Hides the top video container by default, then each section code decides which of the three
     * titled panels stay visible and what they hold; only section "4" shows the container again.
     */
    private void loadData(){

        LinearLayout strSection=(LinearLayout)findViewById(R.id.section);
        strSection.setVisibility(View.GONE);

        // Section "1": plain summary in the first panel, transcript as HTML in the second, third
        // panel hidden.
        if(section.equals("1")){

            TextView txtSection1= (TextView) findViewById(R.id.txtSectionTitle1);
            txtSection1.setText("Summary");


            TextView txtSection2=  (TextView) findViewById(R.id.txtSectionTitle2);
            txtSection2.setText("Transcript");

            LinearLayout section3 = (LinearLayout)findViewById(R.id.section3);
            section3.setVisibility(View.GONE);
            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail1);
            JellyBeanSpanFixTextView txtItemSection2= (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail2);


            txtItemSection1.setText(test.getString("summary"));


            // &nbsp; entities are turned into plain spaces before Html.fromHtml parses the
            // transcript.
            String strHTML = test.getString("transcript").replace("&nbsp;", " ");
            txtItemSection2.setText(Html.fromHtml(strHTML));
            loadAd();

        }
        // Section "3": the first title is hidden but the summary still fills the first panel; the
        // vocabulary is formatted by convertVocabularyToHTML and the transcript fills the third
        // panel.
        if(section.equals("3")){
            TextView txtSection1= (TextView) findViewById(R.id.txtSectionTitle1);
            txtSection1.setVisibility(View.GONE);


            TextView txtSection2=  (TextView) findViewById(R.id.txtSectionTitle2);
            txtSection2.setText("Vocabulary");

            TextView txtSection3= (TextView) findViewById(R.id.txtSectionTitle3);
            txtSection3.setText("Transcript");



            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView)findViewById(R.id.txtSectionDetail1);

            JellyBeanSpanFixTextView txtItemSection2= (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail2);
            JellyBeanSpanFixTextView txtItemSection3= (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail3);

            txtItemSection1.setText(Html.fromHtml(test.getString("summary")));

            txtItemSection2.setText(Html.fromHtml(convertVocabularyToHTML(test.getString("vocabulary"))));


            String strHTML = test.getString("transcript").replace("&nbsp;", " ");
            txtItemSection3.setText(Html.fromHtml(strHTML));
            loadAd();
        }

        // Section "4": the video container is shown and all three text panels are hidden.
        if(section.equals("4")){
            LinearLayout strSection1=(LinearLayout)findViewById(R.id.section);
            strSection1.setVisibility(View.VISIBLE);
            LinearLayout section1 = (LinearLayout)findViewById(R.id.section1);
            section1.setVisibility(View.GONE);
            LinearLayout section2 = (LinearLayout)findViewById(R.id.section2);
            section2.setVisibility(View.GONE);
            LinearLayout section3 = (LinearLayout)findViewById(R.id.section3);
            section3.setVisibility(View.GONE);


            try {
                // The current time is compared with a fixed cutoff parsed as dd/MM/yyyy; a
                // ParseException would skip both the video and the ad setup.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "dd/MM/yyyy");
                Date date1 = new Date();

                String cutoffDate = "05/05/2015";


                Date date2 = formatter.parse(cutoffDate);

                // compareTo is below zero when now is earlier than the cutoff; in that case the
                // video area and the ads are hidden.
                if (date1.compareTo(date2)<0) {
                    System.out.println("date2 is Greater than my date1");
                    strSection.setVisibility(View.GONE);
                    hideAds();

                } else {
                    String strVideo = test.getString("video");
                    // With no "video" value there is nothing to embed, so the container and the
                    // ads are hidden.
                    if(strVideo!=null){
                        // An address that getIdYoutube cannot match yields an empty id, which is
                        // still placed in the embed page.
                        String IdYoutube = getIdYoutube(test.getString("video").trim());
                        // The page loads the YouTube iframe player API, and its onReady handler
                        // calls playVideo; autoplay and playsinline ask for playback inside the
                        // page rather than full screen.
                        String embededHTML = "<html><body style='margin:0px;padding:0px;'><script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>" +
                                "<script type='text/javascript'>function onYouTubeIframeAPIReady(){ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}function onPlayerReady(a){a.target.playVideo();}" +
                                "</script><iframe id='playerId' type='text/html' width='100%' height='100%' src='http://www.youtube.com/embed/" +
                                IdYoutube +
                                "?enablejsapi=1&rel=0&playsinline=1&autoplay=1' frameborder='0'></body></html>";
                        WebView displayVideo = (WebView) findViewById(R.id.webView);
                        // Returning false lets the web view open clicked links itself instead of
                        // passing them to another app.
                        displayVideo.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {  // if you click on a link in the web view
                                return false;
                            }
                        });


                        // JavaScript is needed for the player API script and the onReady handler.
                        displayVideo.getSettings().setJavaScriptEnabled(true);
                        displayVideo.loadData(embededHTML, "text/html", "utf-8");
                        loadAd();
                    }else{
                        strSection.setVisibility(View.GONE);
                        hideAds();
                    }
                }
            } catch (ParseException e) {

                e.printStackTrace();
            }

        }

        // Sections "5" and "6": only the transcript is shown, in the first panel; the second and
        // third panels are hidden.
        if(section.equals("5")){

            LinearLayout strSection1=(LinearLayout)findViewById(R.id.section);
            strSection1.setVisibility(View.GONE);
            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail1);
            String strHTML = test.getString("transcript").replace("&nbsp;", " ");
            txtItemSection1.setText(Html.fromHtml(strHTML));
            LinearLayout section2 = (LinearLayout)findViewById(R.id.section2);
            section2.setVisibility(View.GONE);
            LinearLayout section3 = (LinearLayout)findViewById(R.id.section3);
            section3.setVisibility(View.GONE);
            loadAd();
        }

        if(section.equals("6")){

            LinearLayout strSection1=(LinearLayout)findViewById(R.id.section);
            strSection1.setVisibility(View.GONE);
            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail1);
            String strHTML = test.getString("transcript").replace("&nbsp;", " ");
            txtItemSection1.setText(Html.fromHtml(strHTML));
            LinearLayout section2 = (LinearLayout)findViewById(R.id.section2);
            section2.setVisibility(View.GONE);
            LinearLayout section3 = (LinearLayout)findViewById(R.id.section3);
            section3.setVisibility(View.GONE);
            loadAd();
        }

        // Section "2": the transcript with vocabulary terms in bold, the vocabulary list, and the
        // exercise under "To do"; all three converters split "vocabulary", so that field must be
        // present.
        if(section.equals("2")){
            TextView txtSection1= (TextView) findViewById(R.id.txtSectionTitle1);
            txtSection1.setText("Transcript");


            TextView txtSection2=  (TextView) findViewById(R.id.txtSectionTitle2);
            txtSection2.setText("Vocabulary");

            TextView txtSection3= (TextView) findViewById(R.id.txtSectionTitle3);
            txtSection3.setText("To do");



            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail1);

            JellyBeanSpanFixTextView txtItemSection2= (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail2);
            JellyBeanSpanFixTextView txtItemSection3= (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail3);

            String strHTML = test.getString("transcript").replace("&nbsp;", " ");
            txtItemSection1.setText(Html.fromHtml(convertTranscriptToHTMl(strHTML,test.getString("vocabulary"))));

            txtItemSection2.setText(Html.fromHtml(convertVocabularyToHTML(test.getString("vocabulary"))));


            txtItemSection3.setText(Html.fromHtml(convertTodoToHTMl(test.getString("exercise"),test.getString("vocabulary"))));

            loadAd();

        }
        // Sections "7", "10" and "11" show only the transcript; the top container stays hidden
        // from the default set at the start of this method.
        if(section.equals("7")){

            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView)findViewById(R.id.txtSectionDetail1);
            String strHTML = test.getString("transcript").replace("&nbsp;", " ");
            txtItemSection1.setText(Html.fromHtml(strHTML));
            LinearLayout section2 = (LinearLayout)findViewById(R.id.section2);
            section2.setVisibility(View.GONE);
            LinearLayout section3 = (LinearLayout)findViewById(R.id.section3);
            section3.setVisibility(View.GONE);
            loadAd();
        }

        if(section.equals("10")){

            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView)findViewById(R.id.txtSectionDetail1);
            String strHTML = test.getString("transcript").replace("&nbsp;", " ");
            txtItemSection1.setText(Html.fromHtml(strHTML));
            LinearLayout section2 = (LinearLayout)findViewById(R.id.section2);
            section2.setVisibility(View.GONE);
            LinearLayout section3 = (LinearLayout)findViewById(R.id.section3);
            section3.setVisibility(View.GONE);
            loadAd();
        }

        if(section.equals("11")){

            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView)findViewById(R.id.txtSectionDetail1);
            String strHTML = test.getString("transcript").replace("&nbsp;", " ");
            txtItemSection1.setText(Html.fromHtml(strHTML));
            LinearLayout section2 = (LinearLayout)findViewById(R.id.section2);
            section2.setVisibility(View.GONE);
            LinearLayout section3 = (LinearLayout)findViewById(R.id.section3);
            section3.setVisibility(View.GONE);
            loadAd();
        }
        // Sections "8" and "12" show summary, vocabulary and transcript as stored HTML, with only
        // &nbsp; replaced; no converter runs, so the vocabulary is not split into terms.
        if(section.equals("8")){
            LinearLayout strSection1=(LinearLayout)findViewById(R.id.section);
            strSection1.setVisibility(View.GONE);
            TextView txtSection1= (TextView) findViewById(R.id.txtSectionTitle1);
            txtSection1.setVisibility(View.GONE);

            TextView txtSection2=  (TextView) findViewById(R.id.txtSectionTitle2);
            txtSection2.setText("Vocabulary");

            TextView txtSection3= (TextView) findViewById(R.id.txtSectionTitle3);
            txtSection3.setText("Transcript");



            JellyBeanSpanFixTextView txtItemSection1=(JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail1);

            JellyBeanSpanFixTextView txtItemSection2= (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail2);
            JellyBeanSpanFixTextView txtItemSection3= (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail3);


            txtItemSection1.setText(Html.fromHtml(test.getString("summary").replace("&nbsp;", " ")));

            txtItemSection2.setText(Html.fromHtml(test.getString("vocabulary").replace("&nbsp;", " ")));

            txtItemSection3.setText(Html.fromHtml(test.getString("transcript").replace("&nbsp;", " ")));

            loadAd();
        }
        if(section.equals("12")) {
            LinearLayout strSection1=(LinearLayout)findViewById(R.id.section);
            strSection1.setVisibility(View.GONE);
            TextView txtSection1 = (TextView) findViewById(R.id.txtSectionTitle1);
            txtSection1.setVisibility(View.GONE);

            TextView txtSection2 = (TextView) findViewById(R.id.txtSectionTitle2);
            txtSection2.setText("Vocabulary");

            TextView txtSection3 = (TextView) findViewById(R.id.txtSectionTitle3);
            txtSection3.setText("Transcript");

            JellyBeanSpanFixTextView txtItemSection1 = (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail1);
            JellyBeanSpanFixTextView txtItemSection2 = (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail2);
            JellyBeanSpanFixTextView txtItemSection3 = (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail3);


            txtItemSection1.setText(Html.fromHtml(test.getString("summary").replace("&nbsp;", " ")));

            txtItemSection2.setText(Html.fromHtml(test.getString("vocabulary").replace("&nbsp;", " ")));

            txtItemSection3.setText(Html.fromHtml(test.getString("transcript").replace("&nbsp;", " ")));

            loadAd();
        }
        // Section "9" uses the same layout as "8" and "12", but the middle panel is titled
        // "Grammar" and still shows the "vocabulary" field.
        if(section.equals("9")) {
            LinearLayout strSection1=(LinearLayout)findViewById(R.id.section);
            strSection1.setVisibility(View.GONE);
            TextView txtSection1 = (TextView) findViewById(R.id.txtSectionTitle1);
            txtSection1.setVisibility(View.GONE);

            TextView txtSection2 = (TextView) findViewById(R.id.txtSectionTitle2);
            txtSection2.setText("Grammar");

            TextView txtSection3 = (TextView) findViewById(R.id.txtSectionTitle3);
            txtSection3.setText("Transcript");

            JellyBeanSpanFixTextView txtItemSection1 = (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail1);
            JellyBeanSpanFixTextView txtItemSection2 = (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail2);
            JellyBeanSpanFixTextView txtItemSection3 = (JellyBeanSpanFixTextView) findViewById(R.id.txtSectionDetail3);


            txtItemSection1.setText(Html.fromHtml(test.getString("summary").replace("&nbsp;", " ")));

            txtItemSection2.setText(Html.fromHtml(test.getString("vocabulary").replace("&nbsp;", " ")));

            txtItemSection3.setText(Html.fromHtml(test.getString("transcript").replace("&nbsp;", " ")));


            loadAd();
        }
    }

    /**
     * The headset menu is omitted for the video section; returning true still lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!section.equals("4")){
            getMenuInflater().inflate(R.menu.sample_actions, menu);
        }
        return true;
    }

    /**
     * Home behaves like the back button, including its animation; any other item returns false so
     * default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_heatset:
                // Offline with a local file plays it and offline without one shows the connection
                // message; online always opens the player, which itself prefers a downloaded file.
                if(!checkConnect()&&checkFile(getFileNameFromUrl(test.getString("audio")))){
                    loadAudioView();

                }else{
                    if(!checkConnect()&&!checkFile(getFileNameFromUrl(test.getString("audio")))){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_connection), Toast.LENGTH_LONG).show();
                    }
                    else{
                        loadAudioView();
                    }
                }
                break;
            default:
                retValue = false;
                break;
        }
        return retValue;
    }

    /**
     * True only when an active network exists and reports itself connected; a missing network info
     * counts as offline.
     */
    private Boolean checkConnect(){
        ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * WebView.pauseTimers pauses timers for all web views in the process, so onResume must resume
     * them.
     */
    @Override
    public void onPause() {
        super.onPause();
        displayVideo.onPause();
        displayVideo.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        displayVideo.onResume();
        displayVideo.resumeTimers();
    }
    /**
     * Loading a blank page stops any playing video before the clients are detached and the view
     * destroyed; the field is then cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        displayVideo.loadUrl("about:blank");
        displayVideo.stopLoading();
        displayVideo.setWebChromeClient(null);
        displayVideo.setWebViewClient(null);
        displayVideo.destroy();
        displayVideo = null;
    }
    /**
     * Vocabulary is a list of "term~definition" entries separated by "|"; each term's occurrences
     * in the transcript are wrapped in bold. For example "cat~a pet|dog~an animal" turns "the cat
     * and dog" into "the <b>cat</b> and <b>dog</b>". The match is literal and case-sensitive and
     * also hits the term inside longer words.
     */
    public String convertTranscriptToHTMl(String transcript,String vocabulary){

        String[] arrStr=vocabulary.split("\\|");
        String strHTML= transcript;
        for (String item:arrStr) {
            String[] arrStr1=item.split("~");
            // The search uses the trimmed term while the bold text uses the term as stored.
            strHTML=strHTML.replace(arrStr1[0].trim(), "<b>"+arrStr1[0]+"</b>");
        }
        return strHTML;
    }

    /**
     * Prepares an exercise for display: the markers "1." to "5." get two line breaks in front and
     * are made bold, then each vocabulary term is made bold, with two extra line breaks before the
     * first term.
     */
    public String convertTodoToHTMl(String exercise,String vocabulary){
        String[] arrStr=vocabulary.split("\\|");
        String strHTML= exercise;


        // The replacement is literal, so "1." inside "11." or "21." is rewritten as well; for
        // example "1.Fill the gap" becomes "<br/><br/><b>1.</b>Fill the gap".
        strHTML=strHTML.replace("1.", "<br/><br/><b>1."+"</b>");
        strHTML=strHTML.replace("2.", "<br/><br/><b>2."+"</b>");
        strHTML=strHTML.replace("3.", "<br/><br/><b>3."+"</b>");
        strHTML=strHTML.replace("4.", "<br/><br/><b>4."+"</b>");
        strHTML=strHTML.replace("5.","<br/><br/><b>5."+"</b>");
        for (int i=0;i<arrStr.length;i++) {
            String item=arrStr[i];
            String[] arrStr1=item.split("~");
            // Only the first vocabulary term gets the extra leading breaks; later terms are just
            // made bold.
            if (i==0){
                strHTML=strHTML.replace(arrStr1[0].trim(), "<br/><br/><b>"+arrStr1[0]+"</b>");
            }
            else{
                strHTML=strHTML.replace(arrStr1[0].trim(), "<b>"+arrStr1[0]+"</b>");
            }

        }
        return strHTML;
    }
    /**
     * Turns "term~definition" entries separated by "|" into bold terms, each followed by a line
     * break and its definition, with a blank line between entries and none after the last. For
     * example "cat~a pet|dog~an animal" gives "<b>cat</b><br />a pet<br /><br /><b>dog</b><br />an
     * animal". Every entry must contain "~", or reading index 1 throws.
     */
    public String convertVocabularyToHTML(String vocabulary){
        String[] arrStr=vocabulary.split("\\|");
        String strHTML= "";


        for (int i=0;i<arrStr.length;i++) {
            String item=arrStr[i];
            String[] arrStr1=item.split("~");
            if(i==arrStr.length-1){
                strHTML+="<b>"+arrStr1[0]+"</b>"+"<br />"+arrStr1[1]+"";
            }else{
                strHTML+="<b>"+arrStr1[0]+"</b>"+"<br />"+arrStr1[1]+"<br /><br />";
            }

        }
        return strHTML;
    }


    /**
     * A lookbehind finds text after "watch?v=", "/videos/" or "embed/", and the match runs until
     * the next #, & or ?. For example "watch?v=abc123&t=5" yields "abc123". If nothing matches, an
     * empty string is returned.
     */
    public String getIdYoutube(String url){
        String pattern="(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);
        if(matcher.find() ){
            return matcher.group();
        }else{
            return "";
        }
    }

    /**
     * Builds the "Programme - title" label; section "4" and unknown codes leave it empty. The
     * local file path is used when it exists; otherwise "audio_bbc" is used when the application's
     * bServer flag is set and that field is present, and "audio" in all other cases.
     */
    private void loadAudioView(){
        String strUrlAudio= "";
        String strTitle = "";

        TestApplication testApplication = ((TestApplication) getApplicationContext());
        String section = test.getString("section").trim();
        if(section.equals("1")){
            strTitle = "The English We Speak - " + test.getString("title").trim();
        }
        if(section.equals("2")){
            strTitle = "Words in The News - "  + test.getString("title").trim();
        }
        if(section.equals("3")){
            strTitle  ="6 Minute English - " + test.getString("title").trim();
        }
        if(section.equals("5")){
            strTitle  =  "Drama - " + test.getString("title").trim();
        }
        if(section.equals("6")){
            strTitle  =  "News Report - " + test.getString("title").trim();
        }
        if(section.equals("7")){
            strTitle  =  "LingoHack - " + test.getString("title").trim();
        }
        if(section.equals("8")){
            strTitle  =  "6 Minute Vocabulary - " + test.getString("title").trim();
        }
        if(section.equals("9")){
            strTitle  =  "6 Minute Grammar - " + test.getString("title").trim();
        }
        if(section.equals("10")){
            strTitle  =  "English at Work - " + test.getString("title").trim();
        }
        if(section.equals("11")){
            strTitle  =  "Shakespeare Speaks - " + test.getString("title").trim();
        }
        if(section.equals("12")){
            strTitle  =  "News Review - " + test.getString("title").trim();
        }
        if(!checkFile(getFileNameFromUrl(test.getString("audio"))))
        {
            if(testApplication.bServer){
                String strAudio_BBC = test.getString("audio_bbc");
                if(strAudio_BBC!=null){
                    strUrlAudio = strAudio_BBC;
                }else{
                    strUrlAudio = test.getString("audio");
                }
            }else{
                strUrlAudio = test.getString("audio");
            }
        }
        else {
            File direct = new File(Environment.getExternalStorageDirectory()
                    + "/bbc_audio_files");
            // The local path uses the same folder and naming rule as checkFile, so it points at
            // the file that made checkFile return true.
            strUrlAudio = direct.getAbsolutePath() + "/" + getFileNameFromUrl(test.getString("audio").trim());
        }

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "AudioManager", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("url_open", strUrlAudio);
        editor.putString("title_open", strTitle);
        // The player reads url_open and title_open from the same "AudioManager" preferences; apply
        // updates the in-memory values at once, so the read below sees the new url_open.
        editor.apply();
        // ANCHOR IT WITH THE FULL SIZE OF THE SCREEN.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        final PopupWindow window = new PopupWindow(this);
        // Sized to the full screen in pixels and made focusable so that it takes key and touch
        // input while shown.
        window.setWidth(displayMetrics.widthPixels);
        window.setHeight(displayMetrics.heightPixels);
        window.setFocusable(true);
        // WORKAROUND FOR PROPER FUNCTIONING BACK BUTTON AND TAP FOR POPUP.
        window.setBackgroundDrawable(null);
        // The popup is handed to the application object before its view is fetched and the audio
        // is configured.
        testApplication.setPopup(window);
        // CALL A METHOD TO INITIALIZE ALL THE widgets, ect
        View layout = testApplication.getPopupView();

        SharedPreferences pref1 = getApplicationContext().getSharedPreferences(
                "AudioManager", MODE_PRIVATE);

        // Reconfigure the player only when a different audio is opened
        String urlOpen = pref1.getString("url_open", null);
        String urlPlay = pref1.getString("url_play", null);
        // url_play is not written here; when it is missing or names a different source than the
        // one just opened, configAudio runs, so reopening the audio that is already playing keeps
        // the current playback.
        if(!urlOpen.equals(urlPlay)){
            testApplication.configAudio();
        }
        window.setContentView(layout);
        window.showAtLocation(layout, Gravity.BOTTOM, 1, 1);
        // The screen makes popup appear with an animation
        window.setAnimationStyle(R.style.Animation);
    }

    /**
     * True only when the named file exists in the audio folder on external storage; a null name,
     * as getFileNameFromUrl gives for unusable URLs, counts as not downloaded.
     */
    private boolean checkFile(String filename){

        boolean bExitsFile = false;
        if(filename != null){

            File direct = new File(Environment.getExternalStorageDirectory()
                    + "/bbc_audio_files");
            File testDir;

            String strPathFile = direct.getAbsolutePath() + "/" + filename;

            testDir = new File(strPathFile);

            if (testDir.exists()) {
                bExitsFile = true;
            }
        }

        return bExitsFile;

    }
    /**
     * Takes the text between the last "/" and the last ".", then adds ".mp3"; for example
     * "x/y/lesson.m4a" becomes "lesson.mp3". With no dot after the last slash, substring throws,
     * the exception is logged, and null is returned.
     */
    private String getFileNameFromUrl(String strUrl) {
        String strFileName = null;
        if (strUrl != null) {
            try {
                int indexDirect = strUrl.lastIndexOf('/');
                int indexIgnore = strUrl.lastIndexOf('.');
                strFileName = strUrl.substring(indexDirect + 1, indexIgnore);
                strFileName += ".mp3";
            } catch (Exception e) {
                Log.wtf("DO THIS", " WHEN SAVE() FAILS");
            }
        }
        return strFileName;
    }

    /**
     * The flag_ads_traker string resource turns banners on only when it equals "1"; otherwise the
     * ad container is hidden.
     */
    private void loadAd() {


        if (getResources().getString(R.string.flag_ads_traker).equals("1")) {
            loadAdGoogle();
        }
        else {
            hideAds();
        }
    }
    /**
     * Hides the whole container, which holds both the layout banner and any banner added by code.
     */
    public void hideAds() {
        RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.adContainer);
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Creates a 320x50 banner in code from the unit id resource and adds it to the container; a
     * load error hides the container.
     */
    public void loadAdFacebook() {
        final RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.adContainer);
        facebookAd = new AdView(this, getResources().getString(R.string.fbbanner_ad_unit_id), AdSize.BANNER_320_50);
        facebookAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Ad load Facebook", "Successful");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                adContainer.setVisibility(View.GONE);
                Log.d("Ad load", "Failed");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }


        });
        adContainer.addView(facebookAd);
        // Request an ad
        facebookAd.loadAd();
    }


    /**
     * Uses the banner declared in the layout. On a failed load it logs and calls this method
     * again, which sets a fresh listener and sends a new request.
     */
    public void loadAdGoogle() {
        googleAd = (com.google.android.gms.ads.AdView)this.findViewById(R.id.googleAd);
        googleAd.setAdListener(new com.google.android.gms.ads.AdListener() {


            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("Ad load", "Successful");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("Ad load", "Failed");
                loadAdGoogle();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        googleAd.loadAd(adRequest);
    }


    /**
     * Each tap starts a new task and stores it in mTask, so the Stop button always cancels the
     * latest one.
     */
    private void startDownload(String url) {
        mTask = new DownloadFileAsync();
        mTask.execute(url);
    }
    /**
     * Takes the URL as its parameter, reports progress as percent strings, and returns null on
     * success or the exception's text on failure.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mTask.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work; the first showDialog makes the
            // activity call onCreateDialog, which assigns mProgressDialog.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... urls) {
            InputStream input = null;
            OutputStream output = null;
            try {
                String urlPath = urls[0];
                URL url = new URL(urlPath);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                input = new BufferedInputStream(url.openStream());

                File direct = new File(Environment.getExternalStorageDirectory()
                        + "/bbc_audio_files");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                // Named by the same rule checkFile uses; the URL passed is the item's "audio"
                // value, so the buttons later find this exact file.
                String fileName = getFileNameFromUrl(url.toString());

                File file = new File(direct, fileName);
                output = new FileOutputStream(file);
                // If the file name was null, the File constructor throws before this point, and
                // the catch below reports a failure.
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any exception's text becomes the result, which onPostExecute treats as a
                // failure.
                return e.toString();
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread with the percent string from doInBackground; mProgressDialog
         * already exists because onPreExecute showed the dialog.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String _result) {
            if (_result != null) {
                new File(Environment.getExternalStorageDirectory() + "/bbc_audio_files", getFileNameFromUrl(test.getString("audio"))).delete();
                Toast.makeText(mContext.getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
                dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                return;
            }
            SharedPreferences shf = getSharedPreferences("key_bbcenglish", MODE_PRIVATE);
            SharedPreferences.Editor editor = shf.edit();
            editor.putString(test.getObjectId(), test.getObjectId());
            editor.apply();
            buttonDownload.setImageResource(R.drawable.trash);
            Toast.makeText(mContext.getApplicationContext(), "Downloaded", Toast.LENGTH_LONG).show();
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading file..");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back and outside taps cannot close it; only Stop or the end of the task does.
                mProgressDialog.setCancelable(false);

                // Stop clears the download marker, deletes whatever part of the file has been
                // written, cancels the running task and closes the dialog; the task's own failure
                // handling does not run after a cancel.
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences shf = getSharedPreferences("key_bbcenglish", MODE_PRIVATE);
                                SharedPreferences.Editor editor = shf.edit();
                                editor.remove(test.getObjectId());
                                editor.apply();
                                if (checkFile(getFileNameFromUrl(test.getString("audio")))) {

                                    File direct = new File(Environment.getExternalStorageDirectory()
                                            + "/bbc_audio_files");
                                    File file = new File(direct, getFileNameFromUrl(test.getString("audio")));
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                mTask.cancel(true);
                                mProgressDialog.dismiss();

                            }
                        });


                mProgressDialog.show();
                dialog = mProgressDialog;
                break;

            default:
                break;
        }
        return dialog;
    }
}
