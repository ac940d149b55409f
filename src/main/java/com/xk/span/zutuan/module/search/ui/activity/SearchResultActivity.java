/*
 * Shows product search results for a keyword in one of two result fragments, placed in the
 * search_content container. initViews binds the header views, fills the edit box from the "key"
 * intent extra and picks the first fragment from the "tag" extra. Later, the Enter key and the two
 * tab texts read the current edit text, color the chosen tab white and the other grey, replace the
 * fragment and hide the keyboard. A text watcher shows the clear button only while the box has
 * text, and that button empties it.
 */
package com.xk.span.zutuan.module.search.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.activity.BaseActivity;
import com.xk.span.zutuan.module.search.ui.fragment.ApiResultFragment;
import com.xk.span.zutuan.module.search.ui.fragment.AppResultFragment;
import com.zhy.autolayout.AutoLinearLayout;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener{

    protected ImageView backButton;
    protected ImageView deleteButton;
    protected EditText searchEdit;
    protected AutoLinearLayout actionbarCenter;
    protected FrameLayout searchContent;
    protected TextView searchText,tbSearchText;
    private Handler handler = new Handler();
    /**
     * Filled once from the "key" and "tag" intent extras; later searches read the edit box and do
     * not update these fields.
     */
    public String keyword,searchTag;
    private boolean initialized = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_search_result);
        initViews();
    }

    public void hideKeyboard() {
        // Moves the caret to the end of the query before closing the soft keyboard for the edit
        // box's window.
        this.searchEdit.setSelection(this.searchEdit.getText().length());
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever result fragment is in the container, so only one result list is
        // shown at a time; commit runs the transaction later, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_content, fragment).commit();
    }

    private void initViews() {
    	backButton = (ImageView) findViewById(R.id.image_leftBack);
    	backButton.setOnClickListener(this);
    	searchEdit = (EditText) findViewById(R.id.edit_search);
    	deleteButton = (ImageView) findViewById(R.id.image_delect);
    	deleteButton.setOnClickListener(this);
    	actionbarCenter = (AutoLinearLayout) findViewById(R.id.linear_actionbar_center);
    	actionbarCenter.setOnClickListener(this);
    	searchText = (TextView) findViewById(R.id.text_search);
    	searchText.setOnClickListener(this);
    	tbSearchText = (TextView) findViewById(R.id.text_Tb);
    	tbSearchText.setOnClickListener(this);
    	searchContent = (FrameLayout) findViewById(R.id.search_content);
    	
        this.keyword = getIntent().getStringExtra("key");
        this.searchTag = getIntent().getStringExtra("tag");
        this.searchEdit.setText(keyword);
        // Only the exact tag "api" picks the API results; null, empty or any other value, such as
        // "API", falls back to app results without touching the tab colors.
        if (TextUtils.isEmpty(this.searchTag) || !(this.searchTag.equals("api"))) {
            showFragment(AppResultFragment.newInstance(this.keyword));
        } else {
            showFragment(ApiResultFragment.newInstance(this.keyword));
            tbSearchText.setTextColor(Color.WHITE);
            searchText.setTextColor(Color.parseColor("#C6C6C6"));
        }
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN keeps one Enter press from searching twice, once on
                // press and once on release.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Only a truly empty box is refused; whitespace such as " " is searched.
                    if (SearchResultActivity.this.searchEdit.getText().toString()
                            .equals("")) {
                        Toast.makeText(SearchResultActivity.this, "请输入商品名称",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Enter always opens app results and highlights their tab.
                        searchText.setTextColor(Color.WHITE);
                        tbSearchText.setTextColor(Color.parseColor("#C6C6C6"));
                        showFragment(AppResultFragment.newInstance(searchEdit.getText().toString()));
                        hideKeyboard();
                    }
                }
                // Returning false leaves the key event unconsumed, so the edit box still gets its
                // default Enter handling.
                return false;
            }
        });

         searchEdit.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
             }
        
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
            	 // Checks the field's current text rather than s; both hold the same content here.
            	 if(SearchResultActivity.this.searchEdit.getText().toString().equals("")){
            		 SearchResultActivity.this.deleteButton.setVisibility(View.GONE);
            	 }else{
                     SearchResultActivity.this.deleteButton.setVisibility(View.VISIBLE);
            	 }
             }
        
             @Override
             public void afterTextChanged(Editable s) {

             }
         });
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.image_leftBack){
			finish();
		}else if(v.getId() == R.id.linear_actionbar_center){
			
		}else if(v.getId() == R.id.text_search){
            // The analytics event and the tab recoloring happen before the empty check, so they
            // also occur when the toast refuses the search.
            MobclickAgent.onEvent(this, "_appSearch");
			searchText.setTextColor(Color.WHITE);
			tbSearchText.setTextColor(Color.parseColor("#C6C6C6"));
			 if (searchEdit.getText().toString().equals("")) {
                 Toast.makeText(SearchResultActivity.this, "请输入商品名称",
                         Toast.LENGTH_SHORT).show();
             } else {
                 showFragment(AppResultFragment.newInstance(searchEdit.getText().toString()));
                 hideKeyboard();
             }
        }else if(v.getId() == R.id.text_Tb){
            // Same flow as the app tab, but it logs a different event and opens the API result
            // fragment.
            MobclickAgent.onEvent(this, "_apiSearch");
			tbSearchText.setTextColor(Color.WHITE);
			searchText.setTextColor(Color.parseColor("#C6C6C6"));
			if (searchEdit.getText().toString().equals("")) {
			    Toast.makeText(SearchResultActivity.this, "请输入商品名称",
			            Toast.LENGTH_SHORT).show();
			} else {
				showFragment(ApiResultFragment.newInstance(searchEdit.getText().toString()));
			    hideKeyboard();
			}
		}else if(v.getId() == R.id.image_delect){
			// Clearing the text fires onTextChanged, which hides this clear button again.
			searchEdit.setText("");
		}
	}
}
