/*
 * Checks that UrlManager keeps visited URLs as a stack: a URL equal to the top is not pushed
 * again, and going back pops the top.
 */
package de.lanvovex.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class UrlManagerTest {

    private static final String MAIN = "https://m.youtube.com/";
    private static final String A = "https://m.youtube.com/watch?v=aaa";
    private static final String B = "https://m.youtube.com/watch?v=bbb";

    @Test
    public void stackSkipsAReloadAndBackPopsTheTop() {
        UrlManager urls = new UrlManager(null);
        assertNull(urls.getCurrentUrl());
        urls.addUrl(MAIN);
        urls.addUrl(A);
        // The repeated A equals the top and is dropped; the later A follows B and is kept, giving
        // MAIN, A, B, A.
        urls.addUrl(A);
        urls.addUrl(B);
        urls.addUrl(A);
        assertEquals(Arrays.asList(MAIN, A, B, A), urls.getUrlStack());

        urls.goToPreviousUrl();
        assertEquals(B, urls.getCurrentUrl());
        urls.goToPreviousUrl();
        assertEquals(A, urls.getCurrentUrl());
        urls.goToPreviousUrl();
        // Popping the last two entries empties the stack, after which the current URL is null.
        urls.goToPreviousUrl();
        assertTrue(urls.isEmpty());
        assertNull(urls.getCurrentUrl());
    }
}
