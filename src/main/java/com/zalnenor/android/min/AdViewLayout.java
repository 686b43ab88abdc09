/*
 * Base for the ad view: every constructor inflates one fixed content layout into this
 * RelativeLayout and caches its child views, which subclasses and collaborators then reach through
 * the getters. Display flags live alongside the views and are reset whenever the content is
 * re-inflated. Subclasses supply the placement id, the visible area share and how a
 * DisplayConfiguration is applied.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalnenor.android.AdViewConfig;
import com.zalnenor.android.R;
import com.zalnenor.android.icon.AdIconContainer;

public abstract class AdViewLayout extends RelativeLayout implements AdViewConfig {

    /**
     * The child views below are looked up by id after inflation. findViewById returns null for any
     * id the layout lacks, so these fields can be null.
     */
    private AdIconContainer adIconContainer;

    private View btnMore;

    private TextView btnMoreText;

    private ToggleButton btnMute;

    private View btnSkip;

    private TextView countdown;

    /**
     * initViews resets both flags: the volume control is not force-hidden and the loading
     * indicator is shown.
     */
    private boolean forceHideVolumeControl;
    private ImageView imageView;

    private View primaryClickSurface;

    private View progressBar;

    private ViewGroup rendererContainer;

    private boolean showLoadingIndicator;

    private ImageView shutter;

    /**
     * Held separately from the shutter view so getShutterDrawable returns what was last set; it is
     * null until setShutterDrawable is called.
     */
    private Drawable shutterDrawable;

    private View skipContainer;

    private TextView skipText;

    private TextureView textureView;


    /**
     * Each constructor calls initViews after super, so the view tree and cached fields exist once
     * construction returns.
     */
    public AdViewLayout(Context ctx) {
        super(ctx);
        this.initViews();
    }

    public AdViewLayout(Context ctx, AttributeSet aset) {
        super(ctx, aset);
        this.initViews();
    }

    public AdViewLayout(Context ctx, AttributeSet atts, int def) {
        super(ctx, atts, def);
        this.initViews();
    }

    public AdViewLayout(Context ctx, AttributeSet atts, int def, int defRes) {
        super(ctx, atts, def, defRes);
        this.initViews();
    }

    /**
     * Clears any existing children first so a repeated call does not stack a second copy of the
     * layout. It then refreshes every cached view reference and resets both flags, discarding
     * values set earlier. The shutter drawable field is not reset, although the new shutter view
     * no longer shows it.
     */
    public final void initViews() {
        removeAllViews();
        // Inflating with this as root attaches the inflated content directly to this layout.
        inflate(getContext(), R.layout.feedad_ad_view_content, this);
        btnMute = findViewById(R.id.vb_btn_mute);
        btnMore = findViewById(R.id.vb_btn_more);
        btnMoreText = findViewById(R.id.vb_btn_more_text);
        countdown = findViewById(R.id.vb_countdown);
        progressBar = findViewById(R.id.progress);
        shutter = findViewById(R.id.vb_shutter);
        btnSkip = findViewById(R.id.vb_btn_skip);
        skipText = findViewById(R.id.vb_skip_text);
        skipContainer = findViewById(R.id.vb_skip_container);
        textureView = findViewById(R.id.vb_video_renderer);
        imageView = findViewById(R.id.vb_image_renderer);
        primaryClickSurface = findViewById(R.id.vb_primary_click_surface);
        rendererContainer = findViewById(R.id.vb_renderer_container);
        adIconContainer = findViewById(R.id.vb_icon_container);
        forceHideVolumeControl = false;
        showLoadingIndicator = true;
    }

    public AdIconContainer getAdIconContainer() {
        return this.adIconContainer;
    }

    public View getBtnMore() {
        return this.btnMore;
    }

    public TextView getBtnMoreText() {
        return this.btnMoreText;
    }

    public ToggleButton getBtnMute() {
        return this.btnMute;
    }

    public View getBtnSkip() {
        return this.btnSkip;
    }

    public TextView getCountdown() {
        return this.countdown;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public View getPrimaryClickSurface() {
        return this.primaryClickSurface;
    }

    public abstract String getPlacementId();

    public View getProgressBar() {
        return this.progressBar;
    }


    public ViewGroup getRendererContainer() {
        return this.rendererContainer;
    }

    public ImageView getShutter() {
        return this.shutter;
    }

    public Drawable getShutterDrawable() {
        return this.shutterDrawable;
    }

    public View getSkipContainer() {
        return this.skipContainer;
    }

    public TextView getSkipText() {
        return this.skipText;
    }

    public TextureView getTextureView() {
        return this.textureView;
    }

    public abstract float getVisibleAreaPercentage();

    public boolean isForceHideVolumeControl() {
        return this.forceHideVolumeControl;
    }
    
    public boolean isShowLoadingIndicator() {
        return this.showLoadingIndicator;
    }
    
    public abstract void setDisplayConfiguration(DisplayConfiguration conf);
    
    public void setForceHideVolumeControl(boolean forceHideVolumeControl) {
        this.forceHideVolumeControl = forceHideVolumeControl;
    }

    @Override
    public void setShowLoadingIndicator(boolean z) {
        this.showLoadingIndicator = z;
    }

    @Override
    public void setShutterDrawable(Drawable drawable) {
        // Requires initViews to have run, since the drawable is pushed straight into the cached
        // shutter view.
        this.shutterDrawable = drawable;
        this.shutter.setImageDrawable(this.shutterDrawable);
    }

    @Override
    public String toString() {
        // Appends the view's tag in parentheses after the default view string, giving "(null)"
        // when no tag is set.
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(" (");
        sb.append(this.getTag());
        sb.append(")");
        return sb.toString();
    }
}
