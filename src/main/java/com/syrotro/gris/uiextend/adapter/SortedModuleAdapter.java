/*
 * Sorts the adapter's items by sort letters. "@" comes first, "#" comes last, and any other value
 * uses String.compareTo. sortItems runs from the LetterIndexAdapter constructor, so the list is
 * already ordered before the first bind. moveHashSectionLast applies the same "#"-last rule to a
 * list of section codes.
 */
package com.syrotro.gris.uiextend.adapter;

import com.syrotro.gris.module.BaseModule;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 根据字母进行排序的 适配器基类
 */

public abstract class SortedModuleAdapter extends LetterIndexAdapter {

	public SortedModuleAdapter(List<? extends BaseModule> entities) {
		super(entities);
	}

	/**
	 * Moves the "#" section code to the end of a sorted list of section codes, as LetterComparator
	 * lists "#" rows after every letter.
	 */
	protected static void moveHashSectionLast(List<Integer> sectionCodes) {
		// remove(Object) takes out only the first "#" code; re-adding it places it after every
		// other code.
		if (sectionCodes.remove(Integer.valueOf('#'))) {
			sectionCodes.add((int) '#');
		}
	}

	@Override
	protected void sortItems(){
		// Called from the base constructor, so this uses only the inherited items list.
		Collections.sort(items, new LetterComparator());
	}

	public interface OnLetterSelectedListener {
		void onLetterSelected(int position);
	}

	class LetterComparator implements Comparator<BaseModule>{

		@Override
		public int compare(BaseModule o1, BaseModule o2) {
			return this.compareLetters(o1, o2);
		}

		/**
		 * Equal strings return 0 first, so two "@" or two "#" entries tie. Example: "#", "B", "@",
		 * "A" sorts to "@", "A", "B", "#".
		 */
		public int compareLetters(BaseModule lhs, BaseModule rhs){
			if(lhs.getSortLetters().equals(rhs.getSortLetters())) return 0;
			if(lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")){
				return -1;
			}else if(lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")){
				return 1;
			}else{
				return lhs.getSortLetters().compareTo(rhs.getSortLetters());
			}
		}
	}
}
