/*
 * Builds the launcher screen from activity_main and wires its two buttons. Each tap only starts
 * another activity with a plain Intent and awaits no result: GallaryActivity to choose a clip,
 * MyCreationActivity1 for the saved videos.
 */
package com.sysatia.videoeditor_1.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.sysatia.videoeditor_1.R;

/**
 * The main screen: one button picks or records a video to edit, the other lists the videos made.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both ids must exist in activity_main; otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        Button editVideoButton = (Button) findViewById(R.id.btnEditVideo);
        Button myCreationsButton = (Button) findViewById(R.id.btnMyCreations);

        editVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GallaryActivity.class));
            }
        });
        myCreationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyCreationActivity1.class));
            }
        });
    }
}
