/*
 * Produces per-wallpaper counts for likes, downloads and shares, with one SparseArray per action
 * keyed by wallpaper id. The first lookup stores a random value, so repeated reads for the same id
 * and action agree, and changeFakeNumber moves the stored value by one.
 */
package com.cyneto.wallpapers.data;

import android.util.SparseArray;

import java.util.Random;

public class FakeSocialAction {



	public enum FakeAction {
		Like,
		Download,
		Share,
	}

	private static final int MAX_NUMBER  = 10000;
	private SparseArray<Integer> mLikeMap  = new SparseArray<Integer>();
	private SparseArray<Integer> mDownloadMap  = new SparseArray<Integer>();
	private SparseArray<Integer> mShareMap  = new SparseArray<Integer>();
	private Random random;



	/**
	 * Any action other than Like or Download maps to the share map.
	 */
	private SparseArray<Integer> getMap(FakeAction action) {
		return (action == FakeAction.Like)? mLikeMap
				:(action == FakeAction.Download)?mDownloadMap
				:mShareMap;
	}



	public FakeSocialAction() {
		super();
		random = new Random();
	}


	public  int getFakeNumber(int wallpaperId, FakeAction action) {
		SparseArray<Integer> theMap = getMap(action);
		Integer fakedNumber = theMap.get(wallpaperId);
		if(fakedNumber != null) return fakedNumber;
		else {
			// Random value in 0..9999, stored so that later calls return it unchanged.
			fakedNumber = randomFakeNumber();
			theMap.put(wallpaperId, fakedNumber);
			return fakedNumber;
		}
	}

	public int changeFakeNumber(int wallpaperId, FakeAction action, boolean increase) {
		SparseArray<Integer> theMap = getMap(action);

		Integer fakedNumber = theMap.get(wallpaperId);
		// A missing entry starts at 0, and a decrease stops at 0: 0 decreased stays 0, and 5
		// increased becomes 6.
		if(fakedNumber == null) fakedNumber = 0;

		if(increase)
			++fakedNumber;
		else
			if(--fakedNumber < 0) fakedNumber = 0;
		theMap.put(wallpaperId, fakedNumber);

		return fakedNumber;
	}

	private int randomFakeNumber() {
		return random.nextInt(MAX_NUMBER);
	}

}
