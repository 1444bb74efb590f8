/*
 * Gives typed access to the fnad layout: an accept ImageButton and a WebView, with the
 * RelativeLayout root exposed both by getRoot and as newsRelative. inflate builds the tree,
 * attaching it by hand only when asked, and bind looks up each child in turn, throwing on the
 * first one absent.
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

public final class FnadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton acceptAd;

  @NonNull
  public final WebView adWebView;

  /**
   * Set to the root view itself in bind, so this field and getRoot return one object.
   */
  @NonNull
  public final RelativeLayout newsRelative;

  private FnadBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton acceptAd,
      @NonNull WebView adWebView, @NonNull RelativeLayout newsRelative) {
    this.rootView = rootView;
    this.acceptAd = acceptAd;
    this.adWebView = adWebView;
    this.newsRelative = newsRelative;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FnadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FnadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached; with attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fnad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FnadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run acceptAd then adWebView; id holds the one being tried, so the thrown message
      // names the first missing view, e.g. acceptAd when both are absent.
      id = R.id.acceptAd;
      ImageButton acceptAd = ViewBindings.findChildViewById(rootView, id);
      if (acceptAd == null) {
        break missingId;
      }

      id = R.id.adWebView;
      WebView adWebView = ViewBindings.findChildViewById(rootView, id);
      if (adWebView == null) {
        break missingId;
      }

      // No lookup here; the cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout newsRelative = (RelativeLayout) rootView;

      return new FnadBinding((RelativeLayout) rootView, acceptAd, adWebView, newsRelative);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
