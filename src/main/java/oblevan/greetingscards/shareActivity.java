/*
 * Shows a saved card image and offers to share it. The file name arrives as the filename extra and
 * is resolved inside a greetings folder at the root of external storage, both for the preview
 * bitmap and for the file URI attached to the share intent. The new-card button starts the search
 * screen again.
 */
package oblevan.greetingscards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

public class shareActivity extends AppCompatActivity {
    Button startButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ImageView imageView=(ImageView)findViewById(R.id.imageViewPreview);
        Button shareButton=(Button) findViewById(R.id.shareButtonPrev);
        startButton=(Button) findViewById(R.id.startNew);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(shareActivity.this, MainActivity.class);
                shareActivity.this.startActivity(myIntent);
            }
        });

        // Final because the share listener captures it.
        final String fileName = getIntent().getStringExtra("filename");
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/greetings";
        // decodeFile returns null if the file is missing or unreadable, and that leaves the
        // preview empty.
        Bitmap bitmap = BitmapFactory.decodeFile(file_path+"/"+fileName);
        imageView.setImageBitmap(bitmap);


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/greetings";
                File dir = new File(file_path);
                File file = new File(dir, fileName);
                // Shares a file URI of the same path the preview was read from.
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Declares any image type, so the chooser lists apps that accept images.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "shared via بطاقات "+"https://cards.example/app");
                intent.putExtra(Intent.EXTRA_STREAM,uri);
                // The chooser makes the user pick the receiving app each time instead of going to
                // a default.
                startActivity(Intent.createChooser(intent, "Share Cover Image"));
            }
        });

    }
}
