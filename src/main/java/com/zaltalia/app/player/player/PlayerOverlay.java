/*
 * Serves as the base for views shown on top of a player. A subclass calls setContentView with a
 * layout, which inflates it into this FrameLayout and then calls onContentReady so the subclass
 * can wire its views. show moves the inflated content onto a parent group, and dismiss removes it
 * and notifies the listener. The parent group is the window's root view when the context is an
 * Activity, and otherwise a new RelativeLayout. setContentView must run before show or dismiss,
 * since both use parentGroup and contentView.
 */
package com.zaltalia.app.player.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltalia.app.player.util.Logger;

public abstract class PlayerOverlay extends FrameLayout {

    public interface DismissListener {
        void onDismiss(PlayerOverlay view);
    }

    protected Context context;
    private boolean shown;
    private View contentView;
    private ViewGroup parentGroup;
    private DismissListener dismissListener;



    public PlayerOverlay(Context aContext) {
        super(aContext);
        context = aContext;
    }

    public void setContentView(int resourceId){
        if(context instanceof Activity){
            // The decor view's root spans the whole activity window, so the content added there
            // covers everything in it.
            parentGroup = (ViewGroup) ((Activity)context).getWindow().getDecorView().getRootView();
        }else{
            // Without an Activity the group is a new RelativeLayout that is not attached to any
            // window.
            parentGroup = new RelativeLayout(context);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout's own root parameters are dropped, so match-parent
        // parameters are supplied on each add instead.
        contentView = inflater.inflate(resourceId, null);

        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onContentReady();
    }

    protected abstract void onContentReady();

    public void show() {
        if (parentGroup != null) {  Logger.log("cvrt", " Show !!!!!");
            // contentView already belongs to this overlay after setContentView, and a view with a
            // parent can't be added elsewhere, so it is detached first.
            if(contentView.getParent() != null) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
            parentGroup.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shown = true;
        }
    }

    public void dismiss() {
        parentGroup.removeView(contentView);
        shown = false;
        if (dismissListener != null) {
            // The listener runs after the content is removed and shown is cleared.
            dismissListener.onDismiss(this);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

}
