package com.torrivia.liu.activity;

import android.os.Bundle;

import com.torrivia.liu.R;
import com.torrivia.liu.fragment.CommentListFragment;

/**
 * 全部评论；CommentListFragment 从本界面的 intent 读取 fd
 */
public class CommentListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_layout);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("status", "全部");
			CommentListFragment fragment = new CommentListFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.commentlistcontent, fragment).commit();
		}
	}
}
