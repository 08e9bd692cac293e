package com.norraVik.activity;

import android.os.Bundle;

/**
 * Detail of one friend request, opened from the friend verification list. It shows and answers
 * the request like the staff application detail, on the friend request list.
 */
public class VerifyFriendDetailActivity extends VerifyMemberDetailActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		listType = 1;
		super.onCreate(savedInstanceState);
	}
}
