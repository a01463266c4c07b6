/*
 * Lets the user type a search query, fetches image results through ImageSearcher, and pages
 * through them one picture at a time. Submitting the query shows a blocking progress dialog and
 * starts the searcher. Its onComplete callback copies each result's MediaUrl into imagesUrl,
 * resets currentPage to 0 and loads that picture with ImageLoadTask. The forward and back buttons
 * move currentPage and replace the running load, and a load that yields no bitmap moves on through
 * goNext. The select button hands the URL at currentPage to ImageEditActivity, and start again
 * launches a fresh copy of this screen.
 */
package oblevan.greetingscards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Receives search results through ImageSearcher.Callback. imagesUrl, currentPage and imageLoadTask
 * are shared by the button listeners, the callback and the inner loading task.
 */
public class MainActivity extends AppCompatActivity implements ImageSearcher.Callback {
    /**
     * Load that is fetching or showing the image at currentPage; the paging buttons cancel it
     * before replacing it.
     */
    private ImageLoadTask imageLoadTask;
    private EditText searchTextView;
    private SearchView searchView;
    private ImageButton fordBtn;
    private ImageButton bacBtn;
    private Button selectBtn;
    private Button startAgain;
    private ImageView imageViewM;
    private ImageView imageViewLogo;
    private TextView textLineOne;
    private TextView textLineTwo;
    private TextView textLineThree;
    private ImageSearcher imageSearcher;
    private ProgressBar progressBar;
    private ActionBar actionBar;
    private int numOfImages;
    /**
     * Image addresses from the latest search, in result order; null until the first onComplete
     * with results, which is why the paging buttons stay disabled and hidden until then.
     */
    private String []imagesUrl;
    /**
     * Index into imagesUrl of the image on screen; every load and the select button read imagesUrl
     * at this index.
     */
    private int currentPage;
    /**
     * Dialog shown from query submit until onComplete dismisses it.
     */
    private ProgressDialog progress;
    private int contentLength;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentPage=0;

        fordBtn=(ImageButton) findViewById(R.id.forwardBtn);
        bacBtn=(ImageButton) findViewById(R.id.backwardBtn);
        selectBtn=(Button) findViewById(R.id.selectBtn);
        imageViewM=(ImageView) findViewById(R.id.imageViewPreview);
        textLineOne=(TextView) findViewById(R.id.textView6);
        textLineTwo=(TextView) findViewById(R.id.textView7);
        textLineThree=(TextView) findViewById(R.id.textView9);
        imageViewLogo=(ImageView) findViewById(R.id.imageView2);
        progressBar=(ProgressBar) findViewById(R.id.progressBar);
        // The spinner appears only while an ImageLoadTask runs: onPreExecute shows it and
        // onPostExecute hides it.
        progressBar.setVisibility(View.GONE);
        startAgain=(Button) findViewById(R.id.startAgain);
        startAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new instance of this activity, which begins again with the logo, an
                // empty search and hidden paging controls.
                Intent myIntent = new Intent(MainActivity.this, MainActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
        });
        // Shown only once a search has returned results.
        startAgain.setVisibility(View.GONE);
        actionBar=getSupportActionBar();
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setTitle("بطاقات");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a22043")));

        // don't show the images sector and hide the buttons for the images
        imageViewM.setVisibility(View.GONE);
        fordBtn.setEnabled(false); fordBtn.setClickable(false);fordBtn.setVisibility(View.GONE);
        bacBtn.setEnabled(false);bacBtn.setClickable(false);bacBtn.setVisibility(View.GONE);
        selectBtn.setEnabled(false);selectBtn.setClickable(false);selectBtn.setVisibility(View.GONE);


        // on click listeners
            fordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentPage stays an index of imagesUrl. With 5 URLs, pages 0 to 4 load
                    // images, and a press on page 4 tells the end and disables forward, so the
                    // last image stays shown and selected.
                    if (currentPage<imagesUrl.length-1) {
                        bacBtn.setEnabled(true); bacBtn.setClickable(true);
                        currentPage++;
                        // The earlier load is cancelled, so it can't show its bitmap or skip a
                        // page after this one starts.
                        imageLoadTask.cancel(true);
                        imageLoadTask=null;
                        imageLoadTask=new ImageLoadTask(imagesUrl[currentPage], imageViewM);
                        imageLoadTask.execute();

                    }else{
                        fordBtn.setEnabled(false); fordBtn.setClickable(false);
                        Toast.makeText(getApplicationContext(), "You haved reached the end of this search", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            );

            bacBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first image a back press only disables the button; a later forward
                    // press enables it again.
                    if (currentPage==0) {
                        bacBtn.setEnabled(false); bacBtn.setClickable(false);

                    }else{
                        // Moving back means a later image exists, so forward is enabled again in
                        // case the end had disabled it. With 5 URLs on page 4, back goes to page 3
                        // and forward works again.
                        fordBtn.setEnabled(true); fordBtn.setClickable(true);
                        currentPage--;
                        imageLoadTask.cancel(true);
                        imageLoadTask=null;
                        imageLoadTask=new ImageLoadTask(imagesUrl[currentPage],imageViewM);
                        imageLoadTask.execute();
                    }
                }
            }
            );

            selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent imageEditActivity=new Intent(getApplicationContext(),ImageEditActivity.class);
                    // Passes only the address of the image on screen, under the key current_url,
                    // not the decoded picture.
                    imageEditActivity.putExtra("current_url",imagesUrl[currentPage]);
                    startActivity(imageEditActivity);
                }
            }
            );

        searchView = (SearchView) findViewById(R.id.searchView);
        // Expands the search field at start so it is ready for typing without a tap on its icon.
        searchView.onActionViewExpanded();
        // Status bar colour can only be set from Lollipop on, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#a22043"));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Hides the welcome logo and text lines and shows the preview area before any
                    // result arrives.
                    imageViewLogo.setVisibility(View.GONE);
                    textLineTwo.setVisibility(View.GONE); textLineOne.setVisibility(View.GONE);
                    textLineThree.setVisibility(View.GONE); imageViewM.setVisibility(View.VISIBLE);
                    searchView.clearFocus();
                        progress = ProgressDialog.show(MainActivity.this, "", "loading images ...", true);
                        imageSearcher=null;
                        // Each submit builds a new searcher and passes this activity as the
                        // callback that receives the results.
                        imageSearcher = new ImageSearcher(query, 2, MainActivity.this);
                        imageSearcher.execute();
                        // Returning false lets the SearchView carry out its default submit
                        // handling as well.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                       // No live search; results come only on submit.
                       return false;
                    }

        }
        );
      }

    @Override
    public void onComplete(Object response, Error error) {
        // A null response is treated as a network failure. The dialog is dismissed in both
        // branches.
        BingSearchResults results = (BingSearchResults) response;
        if (results == null){
            Toast.makeText(getApplicationContext(), "Check your internet connection please", Toast.LENGTH_LONG).show();
            progress.dismiss();
        }else {
            // Copies the MediaUrl of each result in the same order, so imagesUrl has
            // results.size() entries; for example, 5 results give pages 0 to 4.
            imagesUrl = new String[results.size()];
            for (int i = 0; i < results.size(); i++) {
                imagesUrl[i] = results.getResults()[i].MediaUrl;
            }
            progress.dismiss();
            imageViewLogo.setVisibility(View.GONE);
            textLineOne.setVisibility(View.GONE);
            textLineTwo.setVisibility(View.GONE);
            // A new search restarts paging at the first result.
            currentPage = 0;
            imageLoadTask = null;
            imageLoadTask = new ImageLoadTask(imagesUrl[currentPage], imageViewM);
            imageLoadTask.execute();
            // Forward starts enabled. Back is made visible but keeps its enabled state, and a back
            // press on page 0 disables it.
            fordBtn.setEnabled(true);
            fordBtn.setClickable(true);
            fordBtn.setVisibility(View.VISIBLE);
            selectBtn.setEnabled(true);
            selectBtn.setClickable(true);
            selectBtn.setVisibility(View.VISIBLE);
            startAgain.setVisibility(View.VISIBLE);
            bacBtn.setVisibility(View.VISIBLE);
            searchView.clearFocus();
        }
    }

    /**
     * Called from onPostExecute when a download or decode gives no bitmap, so that image is passed
     * over. On the last image it returns without loading: with 5 URLs, a failure on page 4 leaves
     * currentPage at 4.
     */
    public void goNext(){
        // no further image to skip to
        if (currentPage + 1 >= imagesUrl.length)
            return;
        currentPage++;
        imageLoadTask=null;
        imageLoadTask=new ImageLoadTask(imagesUrl[currentPage],imageViewM);
        imageLoadTask.execute();
    }
    /**
     * True only if there is an active network and it reports connected; it decides whether a
     * failed load shows the connection toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Downloads one image URL in the background and shows it in the preview while driving the
     * activity's progressBar. As an inner class it reaches the activity's views and goNext
     * directly.
     */
    public class ImageLoadTask extends AsyncTask<Void, Integer, Bitmap> {
        private String url;
        private ImageView imageView;
        private InputStream input;
        private Bitmap myBitmap;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);

                /*starting download*/
                connection.connect();

                input = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            /*get the progress for the spinner*/
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress[0]);
            super.onProgressUpdate(progress[0]);
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result means the download or decode failed. The toast appears only if the
            // network is also down, and goNext then starts loading the following image.
            if(result==null){
                if(!isNetworkAvailable())
                    Toast.makeText(getApplicationContext(), "Check your internet connection please", Toast.LENGTH_LONG).show();
                goNext();
            }
            imageViewM.setImageBitmap(result);
            // Drops the references the task held now that it is done.
            input=null;
            myBitmap=null;
            progressBar.setVisibility(View.GONE);
            searchView.clearFocus();
            url=null;
        }
    }

}
