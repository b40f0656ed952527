/*
 * Drives the question-posting screen under Robolectric. Each test logs in through StandIn.login
 * and opens ZJWDActivity with the release query through the FarmworkActivityTest helpers. It then
 * acts on the screen's views and checks the toast, whether the screen finishes and what the
 * question page shows afterwards. It covers a successful post, a rejected token, an empty post and
 * a retry.
 */
package com.gallavik.wly.activity;

import static com.gallavik.wly.activity.FarmworkActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.gallavik.wly.R;
import com.gallavik.wly.StandIn;
import com.gallavik.wly.utils.Constans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZJWDActivityTest {

    /**
     * Logging in comes first because open builds the screen at once, and the tests need a
     * logged-in session from the start.
     */
    private static ZJWDActivity openQuestion() throws Exception {
        StandIn.login();
        return open(ZJWDActivity.class, Constans.ZJWD, "method=release&sort=13");
    }

    @Test
    public void postsASpokenQuestionWithAPhoto() throws Exception {
        ZJWDActivity a = openQuestion();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The quote, backslash and dollar sign test escaping on the way to the server and back.
        // The nanoTime suffix makes each run's question unique, so contains can only find this
        // post.
        String asked = "叶片\"发黄\"\\$" + System.nanoTime();
        hear(a, asked);
        addPhoto(a, "从相册选择");
        a.findViewById(R.id.iv_post).performClick();
        awaitToast("发表成功");
        assertTrue(a.isFinishing());
        assertRefreshed();
        String questions = page(Constans.ZJWD);
        // The page shows quotes as &quot; and ends the question text with <br>.
        String shown = asked.replace("\"", "&quot;") + "<br>";
        assertTrue(questions, questions.contains(shown));
        // Cutting at the first </li> after the question keeps the image check inside this
        // question's own item.
        String item = questions.substring(questions.indexOf(shown));
        assertTrue(item.substring(0, item.indexOf("</li>")).contains("src=\"http://img.agri-cloud.example/wly"));
    }

    @Test
    public void failedPostsCloseTheDialogAndARetrySendsItsOwnPhotoOnly() throws Exception {
        ZJWDActivity a = openQuestion();
        String token = SoftApplication.token;
        addPhoto(a, "拍照");
        // Replaces the middle colon-separated field, so a:b:c becomes a:forged:c, and the server
        // refuses the first post.
        SoftApplication.token = token.replaceFirst(":[^:]*:", ":forged:");
        failsWith(a, "发布失败请重试！");
        SoftApplication.token = token;
        // With the real token back but no text entered yet, the refusal shows the other message.
        failsWith(a, "发表失败请重试！");
        String asked = "根部发黑" + System.nanoTime();
        ((TextView) a.findViewById(R.id.et_content)).setText(asked);
        a.findViewById(R.id.iv_post).performClick();
        awaitToast("发表成功");
        // assertOneImage checks that the successful retry carries a single photo, not one left
        // over from each failed attempt.
        assertOneImage(page(Constans.ZJWD), asked);
    }

    @Test
    public void refusedPostKeepsTheScreen() throws Exception {
        ZJWDActivity a = openQuestion();
        a.findViewById(R.id.iv_post).performClick();
        awaitToast("发表失败请重试！");
        // With no text the post is refused, and the screen stays open until back is tapped.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }
}
