/*
 * Shows the info screen from its layout and turns on link navigation for two of its text views.
 */
package com.evsatix.mapeditorbrawlstars;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class info extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Without LinkMovementMethod, links in these views would not react to taps.
        // setLinksClickable alone does not route touch events to them.
        TextView textView = findViewById(R.id.textView9);
        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textView1 = findViewById(R.id.textView5);
        textView1.setLinksClickable(true);
        textView1.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
