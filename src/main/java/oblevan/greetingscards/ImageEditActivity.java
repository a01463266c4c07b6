/*
 * Downloads the picture whose address arrives in the "current_url" extra on a background task,
 * then lets the user place text on a copy of it and save or share the result. Typing, touching the
 * picture, the color picker and the font and size buttons all set the shared fields x, y,
 * fontPage, fontSize and selectedColor and then call paintEdit, which redraws the original image
 * and the text onto imageEdited. Those redraws need image and imageEdited, which exist only after
 * onPostExecute has called startEdit. Saving writes imageEdited as a PNG named from a counter kept
 * in shared preferences, then either shares the file or opens shareActivity with it.
 */
package oblevan.greetingscards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageEditActivity extends AppCompatActivity implements View.OnTouchListener, ColorPicker.OnColorChangedListener {

    private ImageView imageView,imageViewGooglePlay;

    private EditText userName;
    private TextView fontLabel;
    private TextView note;

    /**
     * image keeps the downloaded original and is never drawn on; imageEdited is the same-size copy
     * that receives the text and is the bitmap that is shown and saved.
     */
    Bitmap image;
    Bitmap imageEdited;
    Canvas canvas;
    Paint paint;
    Bitmap.Config config ;
    int height,width;

    /**
     * fontPage indexes typefaces and numOfFonts is that array's length; fontSize is the text size
     * in bitmap pixels, starting at one tenth of the image width.
     */
    int fontPage;
    int numOfFonts;
    int fontSize;

    //color pick
    ColorPicker picker;
    int selectedColor;

    private ImageLoadTaskEdit imageLoadTask;
    Typeface[] typefaces;
    private Button createButton,shareButton;
    private ImageButton fontNext, fontPrev,sizeUp,sizeDown;
    /**
     * The text origin (left end of its baseline) in bitmap coordinates; startEdit puts it at the
     * centre and onTouch moves it.
     */
    float x,y;

    ProgressDialog progressDialog;
    /**
     * Last number used in a saved file name, loaded from the "counter" preference.
     */
    int num;
    //counter used to name the saved images
    SharedPreferences imageCounter;
    SharedPreferences.Editor imageCounterEditor;

      InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);

        num = 0;
        imageCounter = getSharedPreferences("greetings",MODE_PRIVATE);
        imageCounterEditor = imageCounter.edit();
        // With no stored counter this is 0, so the first card saved on a fresh install is named
        // greetings1.png.
        num = imageCounter.getInt("counter",0);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Stays on screen until onPostExecute dismisses it, whether or not the download worked.
        progressDialog = ProgressDialog.show(this,"","loading your image ...",true);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }});

        requestNewInterstitial();



        // Shows the interstitial as soon as an ad requested through requestNewInterstitial has
        // loaded.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                mInterstitialAd.show();
                super.onAdLoaded();

            }
        });


                picker = (ColorPicker) findViewById(R.id.picker);
                picker.setOnColorChangedListener(this);

                selectedColor =  Color.CYAN;

                // createButton is bound to the shareButton id and shareButton to sharebtn; the
                // first saves and opens the preview, the second saves and opens a share chooser.
                createButton = (Button) findViewById(R.id.shareButton);
                shareButton  = (Button) findViewById(R.id.sharebtn);
                userName = (EditText) findViewById(R.id.editText);
                fontNext = (ImageButton) findViewById(R.id.fordFontBtn);
                fontPrev = (ImageButton) findViewById(R.id.backFontBtn);
                fontLabel = (TextView) findViewById(R.id.fontLabel);
                imageView = (ImageView) findViewById(R.id.wantedImageView);
                sizeDown  = (ImageButton) findViewById(R.id.imageButton);
                sizeUp = (ImageButton) findViewById(R.id.imageButton2);
                note = (TextView) findViewById(R.id.textView10);
                //set username button to nullify its first text
                userName.setText("Name/Msg");
                userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userName.setText("");
                    }
                });

                //share the edited image
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //first save it to device
                        //open a shared intent
                        String file_path;
                        File dir;
                        File file;
                        try {
                            // The counter is increased and committed before the file is written,
                            // so each save gets a fresh name, for example greetings5.png after
                            // greetings4.png.
                            num++;
                            imageCounterEditor.putInt("counter",num);
                            imageCounterEditor.commit();
                            file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/greetings";


                            dir = new File(file_path);
                            if (!dir.exists())
                                dir.mkdirs();
                            file = new File(dir, "greetings" + String.valueOf(num) + ".png");
                            try {
                                FileOutputStream fOut = new FileOutputStream(file);
                                // PNG is lossless, so the quality value 85 has no effect.
                                imageEdited.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                                fOut.flush();
                                fOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Could not save your card", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }catch (Exception e){

                        }

                        // The path is rebuilt from the same num, so it names the file just
                        // written.
                        file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/greetings";
                        dir = new File(file_path);
                        file = new File(dir, "greetings" + String.valueOf(num) + ".png");

                        Uri uri = Uri.fromFile(file);



                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "shared via بطاقات https://cards.example/app");
                        // The file is handed to whichever app the user picks in the chooser.
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent,"Share Cover Image"));




                    }
                });

                // setStatusBarColor exists only from Lollipop on, so older devices keep the
                // default bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor("#a22043"));
                }
                //get username and put it in the pic
        // text watcher for user name
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // An empty field draws the placeholder "Name" instead of nothing; any
                    // exception while drawing opens MainActivity.
                    if (userName.getText().toString().equals("")) {
                        paintEdit("Name", typefaces[fontPage], fontSize, selectedColor, x, y);
                    } else {
                        paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
                    }
                }catch (Exception e)
                {
                    Intent intent = new Intent(ImageEditActivity.this,MainActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

               // Runs the same save steps as the share button, then opens shareActivity.
               createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    String file_path;
                    File dir;
                    File file;
                    try {
                        num++;
                        imageCounterEditor.putInt("counter",num);
                        imageCounterEditor.commit();
                        file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/greetings";


                        dir = new File(file_path);
                        if (!dir.exists())
                            dir.mkdirs();
                        file = new File(dir, "greetings" + String.valueOf(num) + ".png");
                        try {
                            FileOutputStream fOut = new FileOutputStream(file);
                            imageEdited.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Could not save your card", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }catch (Exception e){

                    }
                    Intent previewIntent = new Intent(getApplicationContext(),shareActivity.class);
                    // Only the file name goes in "filename", not the folder it was written to.
                    previewIntent.putExtra("filename", "greetings" + String.valueOf(num) + ".png");
                    startActivity(previewIntent);


                }

            }
        });

        // Taps on the picture move the text; see onTouch.
        imageView.setOnTouchListener(this);


                //get the list of fonts
        String[] fonts = null;
        try {
            // The typefaces array keeps the order of the file names that this listing returns.
            fonts = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        numOfFonts = fonts.length;
        // Starts at 1 to match typefaces[1] used by startEdit, so the fonts folder must hold at
        // least two files.
        fontPage = 1;
        typefaces = new Typeface[fonts.length];
        for(int i = 0;i<fonts.length;i++)
            typefaces[i] =Typeface.createFromAsset(getAssets(), "fonts/" + fonts[i]);



        //Buttons for fonts
        fontPrev.setEnabled(false);
        fontPrev.setClickable(false);

        sizeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap grows the text by 4 pixels and re-enables sizeDown, which may have
                // disabled itself.
                fontSize = fontSize + 4;
                sizeDown.setEnabled(true);
                sizeDown.setClickable(true);
                paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
            }
        });

        sizeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinking in steps of 4 continues while the size is above 4, so it can end
                // anywhere from 1 to 4: 10 becomes 6, then 2, and the next tap disables the button
                // instead of drawing.
                if (fontSize > 4) {
                    fontSize = fontSize - 4;
                        paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
                } else {
                    sizeDown.setEnabled(false);
                    sizeDown.setClickable(false);
                }
            }

            });

        fontNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward only while a later font exists: with three fonts, index 1 becomes
                // 2, and the next tap clamps at 2 and disables this button.
                if (fontPage < numOfFonts -1){
                    fontPrev.setEnabled(true);
                    fontPrev.setClickable(true);

                    fontPage++;
                    paintEdit(userName.getText().toString(),typefaces[fontPage],fontSize,selectedColor,x,y);
                }
                else{
                    fontPage = numOfFonts-1;
                    fontNext.setEnabled(false);
                    fontNext.setClickable(true);
                }
            }
        });

       fontPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 the button disables itself; otherwise it steps back, re-enables
                // fontNext and redraws, so reaching 0 takes one tap and disabling takes another.
                if (fontPage == 0) {
                    fontPrev.setEnabled(false);
                    fontPrev.setClickable(false);
                } else {
                    fontNext.setEnabled(true);
                    fontNext.setClickable(true);

                    fontPage--;
                    paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
                }
            }
        });

        //get the image user has picked
        String currentUrl = getIntent().getExtras().getString("current_url");


        imageLoadTask = new ImageLoadTaskEdit(currentUrl, imageView);
        imageLoadTask.execute();

     }



    @Override
    protected void onResume(){
        // Shows the tap hint again each time the screen returns; onTouch hides it.
        if (note != null ) {
            note.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onColorChanged(int i) {
        // Redraws at the current position and font with the newly picked color.
        selectedColor = i;
        paintEdit(userName.getText().toString(),typefaces[fontPage], fontSize, selectedColor,x,y);
    }


    /**
     * Needs image to be set; it builds imageEdited with the original's size and config, copies the
     * original onto it and draws the placeholder in cyan with typefaces[1]. x and y are centred so
     * that later redraws start there: an 800 by 600 image gives (400, 300).
     */
    public void startEdit()
    {
        config = image.getConfig();
        height = image.getHeight();
        width = image.getWidth();

        imageEdited = Bitmap.createBitmap(width, height,config);
        canvas = new Canvas(imageEdited);

        canvas.drawBitmap(image, 0, 0, null);

        paint = new Paint();
        paint.setColor(Color.CYAN );
        paint.setTypeface(typefaces[1]);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fontSize);

        x = width * 0.5f;
        y = height * 0.5f;

        canvas.drawText("Name", width * 0.5f, height * 0.5f, paint);
        imageView.setImageBitmap(imageEdited);

    }
    /**
     * Makes a fresh Paint and Canvas on each call and draws the untouched original over
     * imageEdited before the text, so on an opaque image the earlier text is replaced rather than
     * piled up. The x and y parameters shadow the fields, and any exception opens MainActivity.
     */
    public void paintEdit(String name,Typeface tf,int size,int color,float x,float y)
    {
        try{
            paint = null;
            paint= new Paint();
            paint.setColor(color);
            paint.setTypeface(tf);
            paint.setTextSize(size);

            canvas = null;
            canvas = new Canvas(imageEdited);
            canvas.drawBitmap(image, 0, 0, null);

            canvas.drawText(name,x,y, paint);
            imageView.setImageBitmap(imageEdited);
        }catch (Exception e){
            Intent intent = new Intent(ImageEditActivity.this,MainActivity.class);
            startActivity(intent);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        float eventx = event.getX();
        float eventy = event.getY();

        note.setVisibility(View.GONE);

        // scale the touch point from view to bitmap coordinates
        x = eventx * ((float)imageEdited.getWidth()/imageView.getWidth());
        y = eventy * ((float)imageEdited.getHeight()/imageView.getHeight());



        // An empty field draws the "Name" placeholder at the new spot, as the text watcher does.
        if (userName.getText().toString().isEmpty()) {
            paintEdit("Name", typefaces[fontPage], fontSize, selectedColor, x, y);
        } else {
            paintEdit(userName.getText().toString(), typefaces[fontPage], fontSize, selectedColor, x, y);
        }

        // Returning false leaves the event unconsumed, so it goes on to the view's own handling.
        return false;
    }


    private void requestNewInterstitial() {
        // Builds a default request; the listener set in onCreate decides what happens once it
        // loads.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so after the download it can use the activity's progressDialog, fontSize and
     * image and call startEdit.
     */
    public class ImageLoadTaskEdit extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;
        private InputStream input;
        private Bitmap myBitmap;


        public ImageLoadTaskEdit(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl
                        .openConnection();
                connection.setDoInput(true);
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
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
            progressDialog.dismiss();
            // A failed download goes back to the search screen to pick another picture.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Could not load your image", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // The starting text size is one tenth of the image width, by integer division: 720
            // gives 72, and a width under 10 gives 0.
            fontSize = (result.getWidth())/10;


            // These references are dropped because the bitmap lives on in the activity's image
            // field.
            input = null;
            myBitmap = null;

            image = result;

            // Must come after image is assigned, since startEdit reads its size and config.
            startEdit();


            url =null;
            imageView = null;

        }
    }
}
