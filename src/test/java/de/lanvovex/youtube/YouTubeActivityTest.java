package de.lanvovex.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.lanvovex.InformationContainer;
import de.lanvovex.TestSupport;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class YouTubeActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void watchedVideoIsMeasured() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
                .putExtra("url", "https://m.youtube.com/").putExtra("start", System.currentTimeMillis());
        YouTubeActivity youtube = Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
        TestSupport.watchVideo(youtube.getWebInterface(), "abc123", System.currentTimeMillis(), 30);

        InformationContainer ic = InformationContainer.getInstance(youtube);
        assertEquals(61, ic.getYoutubeInfos().size());
        assertEquals("https://m.youtube.com/watch?v=abc123", youtube.getUrlManager().getCurrentUrl());
        ic.calculateData(youtube);
        assertEquals(1, ic.getYoutubeIds().size());
        HashMap<String, String> rows = new HashMap<>();
        for (InformationContainerYouTubeStatistics row : ic.getHashStats().get(ic.getYoutubeIds().get(0))) {
            rows.put(row.getLabel(), row.getValue());
            System.out.println(row.getIndex() + " " + row.getLabel() + " = " + row.getValue());
        }
        assertEquals("abc123", rows.get(youtube.getString(de.lanvovex.R.string.videoID)));
        assertTrue(rows.containsKey("720p (1280x720, 16:9)"));
    }
}
