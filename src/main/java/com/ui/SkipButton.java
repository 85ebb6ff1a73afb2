/*
 * Builds a toggle button from an inflated layout: each click on the inner R.id.bottom view flips a
 * boolean kept in the default shared preferences and redraws the matching text/image pair.
 * setView, which both constructors run, inflates the layout, attaches focus, touch, click and
 * long-click handlers to the inner view, and applies the stored state. The focus and touch
 * handlers share m_bhasFocus, so lifting a finger restores either the focused or the normal
 * background. A listener passed to setOnClickListener is only stored, and the inner click handler
 * calls it before toggling. getPreBoolean and setPreBoolean map the same keys in matching ways, so
 * a toggle reads back as written.
 */
package com.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldario.play.pro.R;
import com.zennora.player.playerServer;

public class SkipButton extends RelativeLayout {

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
    
	private final String BULOPLAY_NAMESPACE = "http://www.wifiplayer.com.cn/custom";
	private String m_strBtnText;
	private String m_strKey = "";
	private final  Context m_context ;
	private int m_nSelTextID = 0;
	
	boolean m_bIsFocusable = true;
	
    /**
     * With no attributes the key is empty, so setPreBoolean does nothing and getPreBoolean always
     * returns false. Each click therefore reads false, flips it to true and shows the selected
     * pair.
     */
    public SkipButton(Context context) {
        super(context);
        m_context = context;
        setView();
    }

    public SkipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        
        setClickable( true);
	    m_nBtnImageSrcID = attrs.getAttributeResourceValue(BULOPLAY_NAMESPACE,"src_image", 0);
	    // Defaults to 1, so the button is focusable unless the attribute is 0.
	    m_bIsFocusable = 0 != attrs.getAttributeIntValue(BULOPLAY_NAMESPACE, "focuse", 1);
	    // This is null when the attribute is absent, and a null key is treated like an empty one.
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
    
    void setTextOverImage( String strText)
    {
    	if ( null == m_TextOverImage)
    		m_TextOverImage = (TextView) findViewById(R.id.btText );
    
    	if ( null != m_TextOverImage)
    	{
    		m_TextOverImage.setText(strText);
    	}
    }

    public void setText(String strText)
    {
    	((TextView)findViewById(R.id.btText)).setText(strText);
    }
    @Override 
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);	
    }

    protected OnClickListener mOnClickListener;
    
    /**
     * Replaces the View method: the listener is not registered on this container but kept for the
     * inner click handler, so it runs only when the inner view is clicked.
     */
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

	View m_mainView = null;
	private void setView(){
    	
    	m_bIsBtnSelected = getPreBoolean(m_strKey, false);

        
        setTag(SkipButton.class);
        
        LayoutInflater mInflate;
        mInflate = LayoutInflater.from(m_context);
        
        // Either layout must contain R.id.bottom with R.id.btText and R.id.btImage, because they
        // are dereferenced without checks.
        mInflate.inflate(m_nLayoutID!=0?m_nLayoutID: R.layout.bt, this);
        
        m_mainView = findViewById(R.id.bottom);
        
        m_mainView.setClickable(true);
        
        // When focusable, this container takes focus and the inner view only shows it through its
        // background; otherwise the container cannot take focus.
        if( m_bIsFocusable)
        {
			m_mainView.setFocusable(false);
            m_mainView.setFocusableInTouchMode(false);
            this.setFocusable( true);
                    		
            m_mainView.setBackgroundResource(m_nBackgroudImageID);   
        
            // Swaps the inner background between the focused drawable and the configured one, and
            // records the focus state for the touch handler.
            setOnFocusChangeListener( new OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				
					if(hasFocus ){
						m_mainView.setBackgroundResource(R.drawable.menu_itembg_focused);  
						m_bhasFocus = true;
					}else{
						m_mainView.setBackgroundResource(m_nBackgroudImageID);  
						m_bhasFocus = false;
					}
				}
        	});
    	}
        else
        	this.setFocusable(false);
        
        
        // Returning false leaves the event unconsumed, so the inner view still handles the press
        // and the click after the background swap.
        m_mainView.setOnTouchListener( new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(m_nOnPressImage);
				else if( event.getAction() == MotionEvent.ACTION_UP)
				{
					// On release the background goes back to the focused or the normal drawable,
					// according to the state the focus listener recorded.
					if(m_bhasFocus)
					{
						v.setBackgroundResource(R.drawable.menu_itembg_focused);   
					}
					else
						m_mainView.setBackgroundResource(m_nBackgroudImageID);
				}
				return false;
			}
        	
        });

        m_mainView.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				playerServer.Log("","onclick");
				// The caller's listener runs before the toggle, so a preference read inside it
				// still returns the old value.
				if (mOnClickListener != null) {
					mOnClickListener.onClick (v);
				}
				

	    		// The state is re-read from preferences rather than taken from the field, so
	    		// changes made elsewhere are flipped correctly. For example, landscape_only stored
	    		// false reads as true and flips to false; setPreBoolean then stores true, which
	    		// reads back as false.
	    		m_bIsBtnSelected = getPreBoolean(m_strKey, false);
				m_bIsBtnSelected = !m_bIsBtnSelected;
				setPreBoolean(m_strKey, m_bIsBtnSelected);
				
				updateSelect();
				
				// Passing the click to the parent lets a click listener on the enclosing view run
				// as well.
				View parent = (View) v.getParent();
				if( null != parent)
				{
					parent.performClick();
				}
			}
        	
        });
        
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
	    		m_btnImageView.setLayoutParams(btnParams);
    		}
    	}
    	
    	if( m_nBtnImageSrcID != 0)
		{
			m_btnImageView.setImageResource(m_nBtnImageSrcID);
		}
    	
    	m_mainView.setLongClickable( true);
    	// Returning false leaves a long press unconsumed; setOnLongClickListener replaces this
    	// handler on the same inner view.
    	m_mainView.setOnLongClickListener( new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View paramView) {
				return false;
			}
    		
    	});

    	
    	// Applies the state read at the start of setView; this must come after the text and image
    	// are set so that the selected pair can override them.
    	updateSelect();
    }

    public void setOnLongClickListener(final View.OnLongClickListener l) {
    	m_mainView.setLongClickable(true);
    	m_mainView.setOnLongClickListener(l);
    }
    
    void updateSelect()
    {
   	 // Parts whose resource id is zero are left as they are, so an unset selected image keeps the
   	 // unselected one visible.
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
    	// An alpha of 100 out of 255 dims the image to about 40 percent, and clicks and focus are
    	// turned off on the inner view.
    	m_btnImageView.setAlpha(100);
    	m_btnTextView.setTextColor(Color.GRAY);
    	m_mainView.setClickable(false);
    	m_mainView.setFocusable(false);
    }

    /**
     * Undoes SetViewgray by turning clicks back on, restoring focusability from the focuse
     * attribute, and resetting alpha and text color.
     */
    void SetViewEnable()
    {
    	m_mainView.setClickable(true);
    	m_mainView.setFocusable(m_bIsFocusable);
    	m_btnImageView.setAlpha(255);
    	m_btnTextView.setTextColor(Color.WHITE);
    }
    
    /**
     * load_images and enable_javascript default to true whatever defValue is, pluginstate is true
     * only when the string plugin_state is ON, and landscape_only returns the inverse of the
     * stored boolean. Any other key is a plain boolean lookup.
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
	        // A missing plugin_state takes its default from defValue, so defValue true gives ON
	        // and the result is true.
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
     * commit writes synchronously, with the mapping that getPreBoolean reads: "pluginstate" as the
     * string "plugin_state", "landscape_only" inverted.
     */
    public void setPreBoolean(String key, boolean value)
    {
    	if( null == key || key.length() <= 0 || null == m_context)
    		return ;
    	
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
		if(key.equals("pluginstate"))
			editor.putString("plugin_state", value ? "ON" : "OFF");
		else if(key.equals("landscape_only"))
			editor.putBoolean(key, !value);
		else
			editor.putBoolean(key, value);
		editor.commit();
    }
   
}
