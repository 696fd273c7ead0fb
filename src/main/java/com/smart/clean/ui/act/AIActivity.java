/*
 * Shows the about screen: a toolbar with an up arrow and a fixed title, a fixed version string,
 * and an underlined, primary-coloured terms label that opens PIActivity when tapped. The up arrow
 * closes the screen, and other menu items go to the superclass.
 */
package com.smart.clean.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;

public class AIActivity extends BActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about_info);
        Toolbar mToolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getResources().getString(R.string.activity_about_us_label));

        ((TextView)findViewById(R.id.version_text)).setText("1.0.9");

        TextView terms = (TextView)findViewById(R.id.terms);
        // Wrapping the label in an underline tag and passing it through Html.fromHtml is what
        // underlines it; plain setText would show the tag as text.
        String textTerms = "<u>" + getResources().getString(R.string.term_label) + "</u>";
        terms.setText(Html.fromHtml(textTerms));
        terms.setTextColor(getResources().getColor(R.color.colorPrimary));
        terms.setClickable(true);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that lands while the activity is finishing starts nothing.
                if(!isFinishing())
                    startActivity(new Intent(AIActivity.this, PIActivity.class));
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home id is consumed here; every other id returns whatever the superclass
        // decides.
        boolean r;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                r = true;
                break;

            default:
                r = super.onOptionsItemSelected(item);
        }

        return r;
    }

}
