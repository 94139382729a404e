/*
 * Displays one news item entirely from the launching Intent's extras, with no loading of its own.
 * Author, picture and the link button each appear only when their extra is present and, for
 * picture and link, non-blank. The link button passes the stored url and title to
 * ContentLoadWebView.
 */
package com.calterio.RedirectActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calterio.R;
import com.squareup.picasso.Picasso;

/**
 * One news item, from the extras NativeNews2 and NativeNewsList put: title, date, picture,
 * description, link ("Read More" opens it in ContentLoadWebView) and, for CRM news, the author.
 */
public class NewsFullDetail extends AppCompatActivity implements View.OnClickListener {

    private Button button_news_url;
    /**
     * Kept for onClick; each is null if its extra was not sent.
     */
    private String news_url = "", news_title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_full_detail);

        setTitle(R.string.latest_news_title);
        // The action bar can be absent, depending on the theme, hence the check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView imageView_news_picture = findViewById(R.id.imageView_news_picture);
        TextView textView_news_title = findViewById(R.id.textView_news_title);
        TextView textView_news_date = findViewById(R.id.textView_news_date);
        TextView textView_news_author = findViewById(R.id.textView_news_author);
        TextView textView_news_desc = findViewById(R.id.textView_news_desc);
        button_news_url = findViewById(R.id.button_news_url);

        Intent intent = getIntent();
        news_title = intent.getStringExtra("intent_news_title");
        news_url = intent.getStringExtra("intent_news_url");
        String picture = intent.getStringExtra("intent_news_big_pic");

        textView_news_title.setText(news_title);
        textView_news_date.setText(intent.getStringExtra("intent_news_date"));
        textView_news_desc.setText(intent.getStringExtra("intent_news_desc"));

        // Only the CRM news list sends the author line.
        if (intent.hasExtra("intent_news_authors")) {
            textView_news_author.setText(intent.getStringExtra("intent_news_authors"));
            textView_news_author.setVisibility(View.VISIBLE);
        }

        // A missing or blank picture hides the image view entirely instead of leaving the
        // placeholder.
        if (picture != null && !picture.trim().isEmpty()) {
            Picasso.get().load(picture).placeholder(R.drawable.image_placeholder).into(imageView_news_picture);
        } else {
            imageView_news_picture.setVisibility(View.GONE);
        }

        // Without a non-blank link the button keeps its layout visibility and gets no listener.
        if (news_url != null && !news_url.trim().isEmpty()) {
            button_news_url.setVisibility(View.VISIBLE);
            button_news_url.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the link button is registered with this listener.
        if (v == button_news_url) {
            Intent intent = new Intent(this, ContentLoadWebView.class);
            intent.putExtra("intent_url", news_url);
            intent.putExtra("intent_title", news_title);
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to whichever screen opened this one.
        finish();
        return true;
    }
}
