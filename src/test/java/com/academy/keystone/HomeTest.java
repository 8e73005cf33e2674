package com.academy.keystone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.activity.AllComment;
import com.academy.keystone.activity.ArticleUpdateDetails;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest {

    @Before
    public void setUp() {
        Portal.signIn("staff@school.example");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static int likes(String newsId) {
        int count = 0;
        for (JsonElement like : Portal.server.table("news_likes")) {
            if (like.getAsJsonObject().get("news_id").getAsString().equals(newsId)) count++;
        }
        return count;
    }

    private static ArticleUpdateDetails article(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleUpdateDetails.class).putExtra("news_id", id);
        ArticleUpdateDetails article = Robolectric.buildActivity(ArticleUpdateDetails.class, intent).setup().get();
        Portal.await(() -> !text(article, R.id.txt_title).isEmpty());
        return article;
    }

    @Test
    public void articleShowsItsFirstThreeCommentsAndOpensAllOfThem() {
        ArticleUpdateDetails article = article("401");
        assertEquals("2024/03/21", text(article, R.id.time));
        assertEquals("4", text(article, R.id.title21));
        RecyclerView comments = article.findViewById(R.id.recycler);
        Portal.await(() -> comments.getAdapter() != null);
        assertEquals(3, comments.getAdapter().getItemCount());

        article.findViewById(R.id.ll_comment).performClick();
        Intent all = shadowOf(article).getNextStartedActivity();
        assertEquals(AllComment.class.getName(), all.getComponent().getClassName());
        assertEquals("401", all.getStringExtra("news_id"));
    }

    @Test
    public void articleLikeTogglesAndShareSendsTitleAndLinkAndCountsUp() {
        ArticleUpdateDetails article = article("401");
        int before = likes("401");
        article.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> text(article, R.id.title25).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, likes("401"));
        article.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> text(article, R.id.title25).equals(String.valueOf(before)));

        int shares = Portal.server.find("news", "id", "401").get("total_share").getAsInt();
        article.findViewById(R.id.ll_share).performClick();
        Intent send = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Why we read aloud", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://portal.example/articles/401/"));
        Portal.await(() -> text(article, R.id.title29).equals(String.valueOf(shares + 1)));
        assertEquals(shares + 1, Portal.server.find("news", "id", "401").get("total_share").getAsInt());
    }
}
