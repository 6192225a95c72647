/*
 * Base for list adapters whose entries are indexed by the first character of getSortLetters. The
 * constructor calls initLetterViews and then sortItems, both of which subclasses supply. These
 * calls run from this constructor, before any subclass field initializers or constructor body.
 * getPositionForLetter finds the first row for a letter. The two alpha helpers reset registered
 * letter TextViews to full opacity.
 */
package com.syrotro.gris.uiextend.adapter;

import android.widget.TextView;

import com.syrotro.gris.adapter.BaseListAdapter;
import com.syrotro.gris.module.BaseModule;
import com.syrotro.gris.uiextend.pinyin.PinyinConverter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 根据字母索引的 适配器基类。实现索引自动排序
 */

public abstract class LetterIndexAdapter extends BaseListAdapter{

	/**
	 * Maps a letter code to its TextView. It is initialized before the constructor body, so
	 * initLetterViews can already use it.
	 */
	protected Map<Integer, TextView> letterViews = new HashMap<Integer, TextView>();
	protected PinyinConverter indexManager = PinyinConverter.getInstance();


	public LetterIndexAdapter(List<? extends BaseModule> entities){
		super(entities);
		this.initLetterViews();
		this.sortItems();
	}

	/**
	 * Returns the raw first character as an int, without the upper-casing that
	 * getPositionForLetter applies.
	 */
	protected int getLetterAt(int position){
		return items.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Linear scan on the upper-cased first character. For 'B' it returns the first row starting
	 * with "b" or "B", and -1 when none does.
	 */
	public int getPositionForLetter(int letterWanted){

		for (int j = 0; j < this.getCount(); j++) {
			String pinyin = items.get(j).getSortLetters();
			char firstChar = pinyin.toUpperCase().charAt(0);
			if (firstChar == letterWanted) {
				return j;
			}
		}
		return -1;
	}

	protected void resetLetterAlpha(){
		if(letterViews.size() != 0){
			Iterator<Map.Entry<Integer, TextView>> iterator = letterViews.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<Integer, TextView> entry = iterator.next();
				entry.getValue().setAlpha(1.f);
			}
		}
	}

	/**
	 * Restores full opacity on every registered letter except the given one, whose alpha is left
	 * as is.
	 */
	protected void resetLetterAlphaExcept(int letter){
		if(letterViews.size() != 0){
			Iterator<Integer> iterator = letterViews.keySet().iterator();
			int key = 0;
			while(iterator.hasNext()){
				key = iterator.next();
				if(key != letter){
					letterViews.get(key).setAlpha(1.f);
				}
			}
		}
	}

	protected abstract void sortItems() ;

	protected abstract void initLetterViews();

}
