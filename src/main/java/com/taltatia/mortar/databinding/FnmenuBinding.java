/*
 * Gives typed access to the fnmenu layout: an accept button, two check boxes with a text view, and
 * an inner panel, plus the RelativeLayout root. inflate creates the tree, adds it to parent only
 * when asked, and passes it to bind, which resolves each child in a fixed order and throws
 * NullPointerException naming the first one absent.
 */
package com.taltatia.mortar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltatia.mortar.R;

public final class FnmenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton accept;

  @NonNull
  public final CheckBox fixCheck;

  @NonNull
  public final TextView fixText;

  @NonNull
  public final CheckBox ghostCheck;

  /**
   * Not looked up by id: bind sets it to the root view, so it is the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainRelative;

  @NonNull
  public final RelativeLayout panel;

  private FnmenuBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton accept,
      @NonNull CheckBox fixCheck, @NonNull TextView fixText, @NonNull CheckBox ghostCheck,
      @NonNull RelativeLayout mainRelative, @NonNull RelativeLayout panel) {
    this.rootView = rootView;
    this.accept = accept;
    this.fixCheck = fixCheck;
    this.fixText = fixText;
    this.ghostCheck = ghostCheck;
    this.mainRelative = mainRelative;
    this.panel = panel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FnmenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FnmenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached; attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fnmenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FnmenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checks run accept, fixCheck, fixText, ghostCheck, panel; id holds the current one, so if
    // fixText and panel are both missing the error names fixText.
    missingId: {
      id = R.id.accept;
      ImageButton accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.fixCheck;
      CheckBox fixCheck = ViewBindings.findChildViewById(rootView, id);
      if (fixCheck == null) {
        break missingId;
      }

      id = R.id.fixText;
      TextView fixText = ViewBindings.findChildViewById(rootView, id);
      if (fixText == null) {
        break missingId;
      }

      id = R.id.ghostCheck;
      CheckBox ghostCheck = ViewBindings.findChildViewById(rootView, id);
      if (ghostCheck == null) {
        break missingId;
      }

      // Taken directly from the root, so it cannot fail the check; a root that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout mainRelative = (RelativeLayout) rootView;

      id = R.id.panel;
      RelativeLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      return new FnmenuBinding((RelativeLayout) rootView, accept, fixCheck, fixText, ghostCheck,
          mainRelative, panel);
    }
    // Only reached by a break; getResourceName turns the integer id into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
