/*
 * Inflates each view binding and checks that its root and bound views carry the expected ids. Then
 * it removes a required view, or binds an empty layout, to check that bind fails with a
 * NullPointerException naming the missing id by its full resource name.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taltatia.mortar.databinding.ActivitySplashBinding;
import com.taltatia.mortar.databinding.FnadBinding;
import com.taltatia.mortar.databinding.FnmenuBinding;
import com.taltatia.mortar.databinding.FnnewsBinding;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Each binding inflates its layout and binds its views, or names the one missing. */
public class ViewBindingsTest extends AppTestBase {
    @Test
    public void bindingsInflateTheirLayoutsAndBindTheirViews() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);

        // Passing true attaches the inflated root to parent, so the root's parent is that
        // FrameLayout.
        ActivitySplashBinding splash = ActivitySplashBinding.inflate(inflater, parent, true);
        assertEquals(Arrays.asList(parent, R.id.videoView), Arrays.asList(splash.getRoot().getParent(), splash.videoView.getId()));
        FnadBinding ad = FnadBinding.inflate(inflater);
        assertEquals(Arrays.asList(R.id.acceptAd, R.id.adWebView), Arrays.asList(ad.acceptAd.getId(), ad.adWebView.getId()));
        // The fnad root is itself the newsRelative field, and the fnmenu root is mainRelative.
        assertSame(ad.getRoot(), ad.newsRelative);
        FnmenuBinding menu = FnmenuBinding.inflate(inflater);
        assertEquals(Arrays.asList(R.id.accept, R.id.fixCheck, R.id.fixText, R.id.ghostCheck, R.id.panel),
                Arrays.asList(menu.accept.getId(), menu.fixCheck.getId(), menu.fixText.getId(), menu.ghostCheck.getId(), menu.panel.getId()));
        assertSame(menu.getRoot(), menu.mainRelative);
        FnnewsBinding news = FnnewsBinding.inflate(inflater);
        assertEquals(Arrays.asList(R.id.acceptNews, R.id.newsPanel, R.id.newsWebView),
                Arrays.asList(news.acceptNews.getId(), news.newsPanel.getId(), news.newsWebView.getId()));
    }

    @Test
    public void aLayoutMissingAViewFailsNamingIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Inflated with no parent so its view tree can be changed before binding.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.fnmenu, null);
        RelativeLayout panel = root.findViewById(R.id.panel);
        // ghostCheck is nested in panel, so it must be removed from panel rather than from the
        // root.
        panel.removeView(panel.findViewById(R.id.ghostCheck));
        try {
            FnmenuBinding.bind(root);
            throw new AssertionError("bound without ghostCheck");
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.taltatia.testlabs:id/ghostCheck", e.getMessage());
        }
        try {
            FnadBinding.bind(new RelativeLayout(context));
            throw new AssertionError("bound an empty layout");
        } catch (NullPointerException e) {
            // On an empty layout, the error names acceptAd, the first lookup to fail.
            assertEquals("Missing required view with ID: com.taltatia.testlabs:id/acceptAd", e.getMessage());
        }
    }
}
