/*
 * Gives typed access to the fnnews layout: an accept button, an inner news panel and a WebView,
 * with the RelativeLayout root also exposed as newsRelative. inflate builds the tree and passes it
 * to bind, which checks each required child and returns the binding or throws naming the missing
 * id.
 */
package com.taltatia.mortar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltatia.mortar.R;

public final class FnnewsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton acceptNews;

  @NonNull
  public final RelativeLayout newsPanel;

  /**
   * Refers to the root view itself, not a child; bind assigns it without a lookup.
   */
  @NonNull
  public final RelativeLayout newsRelative;

  @NonNull
  public final WebView newsWebView;

  private FnnewsBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton acceptNews,
      @NonNull RelativeLayout newsPanel, @NonNull RelativeLayout newsRelative,
      @NonNull WebView newsWebView) {
    this.rootView = rootView;
    this.acceptNews = acceptNews;
    this.newsPanel = newsPanel;
    this.newsRelative = newsRelative;
    this.newsWebView = newsWebView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FnnewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FnnewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached and added by hand; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fnnews, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FnnewsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Children are checked as acceptNews, newsPanel, newsWebView; the first null one leaves its id
    // in id and breaks to the throw.
    missingId: {
      id = R.id.acceptNews;
      ImageButton acceptNews = ViewBindings.findChildViewById(rootView, id);
      if (acceptNews == null) {
        break missingId;
      }

      id = R.id.newsPanel;
      RelativeLayout newsPanel = ViewBindings.findChildViewById(rootView, id);
      if (newsPanel == null) {
        break missingId;
      }

      // Cast of the root with no check; a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout newsRelative = (RelativeLayout) rootView;

      id = R.id.newsWebView;
      WebView newsWebView = ViewBindings.findChildViewById(rootView, id);
      if (newsWebView == null) {
        break missingId;
      }

      return new FnnewsBinding((RelativeLayout) rootView, acceptNews, newsPanel, newsRelative,
          newsWebView);
    }
    // Every missing child ends here; the message holds the full resource name of that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
