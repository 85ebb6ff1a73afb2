/*
 * Builds a compound button from an inflated layout that holds a text view and an image view. It
 * shows one of two text/image pairs, depending on a boolean kept in the default shared preferences
 * under the key given in XML. Both constructors end in setView, which inflates the layout into
 * this view, applies the label or centers the image, and then calls updateSelect and
 * SetViewEnable. syncState re-reads the preference and redraws the pair, so callers use it after
 * the stored value changes elsewhere. getPreBoolean and setPreBoolean are the only methods that
 * touch the preference store.
 */
package com.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldario.play.pro.R;

public class ButtonEx extends RelativeLayout {

	int m_nTextID = 0;
	int m_nLayoutID =0;
	int m_nBackgroudImageID = 0;
	int m_nOnPressImage = 0;
	private int m_nBtnImageSrcID = 0;
	private int m_btnImageSelect = 0;
	boolean m_bhasFocus = false;

    private boolean m_bIsBtnSelected = false;
    
    //上下结构
	private TextView m_btnTextView = null;
    private ImageView m_btnImageView = null;
    
	/**
	 * Each custom attribute is looked up under this XML namespace, so attributes with the same
	 * name under another namespace are not read.
	 */
	private final String BULOPLAY_NAMESPACE = "http://www.wifiplayer.com.cn/custom";
	private String m_strBtnText;
	private String m_strKey = "";
	private final  Context m_context ;
	private int m_nSelTextID = 0;
	
	boolean m_bIsFocusable = true;
	
    /**
     * Created from code, no attributes are read: the key stays empty so the state reads false,
     * R.layout.bt is inflated, and with no text id the image is centered.
     */
    public ButtonEx(Context context) {
        super(context);
        m_context = context;
        setView();

        ((Activity)m_context).getPreferences(Context.MODE_PRIVATE);
    }

    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        
        setClickable( true);
	    m_nBtnImageSrcID = attrs.getAttributeResourceValue(BULOPLAY_NAMESPACE,"src_image", 0);
	    // The lookup defaults to 1, so the button stays focusable unless the attribute is given as
	    // 0.
	    m_bIsFocusable = 0 != attrs.getAttributeIntValue(BULOPLAY_NAMESPACE, "focuse", 1);
	    // This is null when the attribute is absent; getPreBoolean treats a null key like an empty
	    // one and returns the default.
	    m_strKey = attrs.getAttributeValue(BULOPLAY_NAMESPACE, "key");
	    m_nLayoutID = attrs.getAttributeResourceValue(BULOPLAY_NAMESPACE, "layout", 0);
	    m_btnImageSelect = attrs.getAttributeResourceValue(BULOPLAY_NAMESPACE, "src_select", 0);
	    m_nBackgroudImageID = attrs.getAttributeResourceValue(BULOPLAY_NAMESPACE, "backgroud", R.drawable.itembk);
	    m_nOnPressImage = attrs.getAttributeResourceValue(BULOPLAY_NAMESPACE, "onpresspic", R.drawable.menu_itembg_pressed);
	    m_nTextID = attrs.getAttributeResourceValue(BULOPLAY_NAMESPACE, "btText", 0);
	    m_nSelTextID = attrs.getAttributeResourceValue(BULOPLAY_NAMESPACE, "btSelText", 0);

	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyAttr);

		a.recycle();
        setView();    
    }
    
    TextView m_TextOverImage = null;
    
    /**
     * Caches the text view on first use; if the layout has no R.id.btText the lookup stays null,
     * the call does nothing, and the next call retries.
     */
    void setTextOverImage( String strText)
    {
    	if ( null == m_TextOverImage)
    		m_TextOverImage = (TextView) findViewById(R.id.btText );
    
    	if ( null != m_TextOverImage)
    	{
    		m_TextOverImage.setText(strText);
    	}
    }

    /**
     * Looks the view up on every call and needs the inflated layout to contain R.id.btText.
     */
    public void setText(String strText)
    {
    	((TextView)findViewById(R.id.btText)).setText(strText);
    }
    @Override 
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }


	View m_mainView = null;
	private void setView(){
    	
    	// The selected state has to be read here, before updateSelect at the end of this method
    	// picks the image and text.
    	m_bIsBtnSelected = getPreBoolean(m_strKey, false);

        
        setTag(ButtonEx.class);
        
        LayoutInflater mInflate;
        mInflate = LayoutInflater.from(m_context);
        
        // A layout attribute replaces R.layout.bt; either layout must contain R.id.bottom holding
        // R.id.btText and R.id.btImage, because the lookups below are dereferenced without checks.
        mInflate.inflate(m_nLayoutID!=0?m_nLayoutID: R.layout.bt, this);
        
        m_mainView = findViewById(R.id.bottom);
        
        //上下（图文）结构
        m_btnTextView = (TextView) m_mainView.findViewById(R.id.btText);
    	m_btnImageView = (ImageView) m_mainView.findViewById(R.id.btImage);
    	
    	
    	//无文字时，图片居中
    	if( m_nTextID != 0)
    	{
    		m_btnTextView.setText(m_nTextID);
    	}
    	else
    	{
    		// The rules apply only when the image sits directly in a RelativeLayout.
    		ViewGroup.LayoutParams btnParams = m_btnImageView.getLayoutParams();
    		if( btnParams instanceof LayoutParams)
    		{
	    		((LayoutParams)btnParams).addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	    		((LayoutParams)btnParams).addRule(RelativeLayout.ABOVE,-1);
	    		// Setting the params again makes the view request a new layout pass, so the
	    		// changed rules take effect.
	    		m_btnImageView.setLayoutParams(btnParams);
    		}
    	}
    	
    	if( m_nBtnImageSrcID != 0)
		{
			m_btnImageView.setImageResource(m_nBtnImageSrcID);
		}
    	
    	// When the stored state is selected, this can replace the image and text that were just
    	// set.
    	updateSelect();
    	
    	SetViewEnable();
    }

    /**
     * Long presses are routed to the inner R.id.bottom view, not to this container; m_mainView is
     * already set because both constructors run setView.
     */
    public void setOnLongClickListener(final View.OnLongClickListener l) {
    	m_mainView.setLongClickable(true);
    	m_mainView.setOnLongClickListener(l);
    }
    
    /**
     * Each branch changes only the parts whose resource id is non-zero, so a missing selected
     * image or selected text leaves the unselected one showing.
     */
    void updateSelect()
    {
   	 if(m_bIsBtnSelected)
        {
    		if(m_btnImageSelect != 0)
    			m_btnImageView.setImageResource(m_btnImageSelect);

    		if( m_nSelTextID != 0)
    		{
    			m_btnTextView.setText(m_nSelTextID);
    		}
        }
        else
        {
        	if( m_nBtnImageSrcID != 0)
    			m_btnImageView.setImageResource(m_nBtnImageSrcID);
        	
    		if( m_nTextID != 0)
	    	{
	    		m_btnTextView.setText(m_nTextID);
	    	} 
        }
    }
    
    public void syncState()
    {
    	m_bIsBtnSelected = getPreBoolean(m_strKey, false);
    	updateSelect();
    }

    void SetViewgray()
    {
    	// An alpha of 100 out of 255 dims the image to about 40 percent; SetViewEnable restores
    	// 255.
    	m_btnImageView.setAlpha(100);
    	m_btnTextView.setTextColor(Color.GRAY);
    	m_mainView.setClickable(false);
    	m_mainView.setFocusable(false);
    }

    void SetViewEnable()
    {
    	m_mainView.setFocusable(m_bIsFocusable);
    	m_btnImageView.setAlpha(255);
    	m_btnTextView.setTextColor(Color.BLACK);
    }
    
    /**
     * Four keys are remapped: load_images and enable_javascript default to true whatever defValue
     * is, pluginstate reads the string plugin_state and is true only for ON, and landscape_only
     * returns the inverse of the stored boolean. Any other key is a plain boolean lookup.
     */
    public boolean getPreBoolean(String key, boolean defValue)
    {
    	
    	if( null == key || key.length() <= 0)
    		return defValue;
    	
    	if(key.equals("load_images"))
        {
    		return PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean("load_images", true);
        }
	    else if(key.equals("enable_javascript"))
	    {
	    	return PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean("enable_javascript", true);
	    }
	    else if(key.equals("pluginstate"))
	    {
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
	        // A missing plugin_state takes its default from defValue; for example, defValue false
	        // gives OFF, so the result is false.
	        String pref = prefs.getString("plugin_state", defValue == true ? "ON" : "OFF");
	        return pref.equals("ON");
	    }
	    else if(key.equals("landscape_only"))
	    {
	    	return !PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean("landscape_only", false);
	    }
		
		return (null != m_context)? PreferenceManager.getDefaultSharedPreferences(m_context).getBoolean(key, defValue):defValue;
	}
	
    
    /**
     * Stores the boolean under the key exactly as given and commits it, which blocks until the
     * write finishes; a null or empty key is ignored.
     */
    public void setPreBoolean(String key, boolean value)
    {
    	if( null == key || key.length() <= 0 || null == m_context)
    		return ;
    	
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
		editor.putBoolean(key, value);
		editor.commit();
    }
   
}
