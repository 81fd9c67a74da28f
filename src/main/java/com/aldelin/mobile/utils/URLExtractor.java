/*
 * Both constructors split each entry on "*", put consecutive entries with the same group number
 * into one group, sort each group by ascending weight, then draw its URLs without replacement with
 * probability proportional to weight. The drawn URLs of all groups are appended in group order to
 * one list, returned by getUrl. Only adjacent entries are merged, so a group number that reappears
 * later starts a new group.
 */
package com.aldelin.mobile.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Orders host entries of the form "group*weight*url": entries are grouped by
 * group number, and within each group URLs are picked in weighted random order.
 */
public class URLExtractor
{
	private String[] arrMpHostSrc;
	/**
	 * Maps group index 0, 1, … to a map from position 0, 1, … to the raw entry string.
	 */
	private HashMap urlGroup = new HashMap();
	private ArrayList newURL = new ArrayList();

	public URLExtractor(ArrayList arrMpHostSrc)
	{
		this.arrMpHostSrc = new String[arrMpHostSrc.size()];
		for (int i = 0; i < arrMpHostSrc.size(); i++)
			this.arrMpHostSrc[i] = (String) arrMpHostSrc.get(i);

		groupingURL();
		sortURL();
	}

	public URLExtractor(String[] arrMpHostSrc)
	{
		this.arrMpHostSrc = arrMpHostSrc;

		groupingURL();
		sortURL();
	}

	private void groupingURL()
	{
		int index = 0 ;
		HashMap map = new HashMap();
		int groupKey = 0;
		int urlKey = 0;
		for(int i = 0; i < arrMpHostSrc.length; i++)
		{
			ArrayList arrValue = getSplittedValueIgnoreEmptyCharacter(arrMpHostSrc[i], "*");
			
			if(i == 0)
				index = Integer.valueOf(arrValue.get(0).toString());
			
			// A change of group number stores the current map, sorted, under the next group key
			// and starts a fresh map at position 0.
			if(index == Integer.valueOf(arrValue.get(0).toString()))
			{
				map.put(urlKey, arrMpHostSrc[i]);
				urlKey++;
			}
			else
			{
				urlGroup.put(groupKey, asort(map));
				map = new HashMap();
				groupKey++;
				urlKey = 0;
				
				map.put(urlKey, arrMpHostSrc[i]);
				urlKey++;
				index = Integer.valueOf(arrValue.get(0).toString());
			}
		}
		urlGroup.put(groupKey, asort(map));
	}
	
	/**
	 * Sorts in place by weight, swapping a later smaller weight into position i. Weights 5, 2, 3
	 * become 2, 5, 3, then 2, 3, 5.
	 */
	private HashMap asort(HashMap map)
	{
		for(int i = 0; i < map.size(); i++)
		{
			ArrayList ar = URLExtractor.getSplittedValueIgnoreEmptyCharacter((String) map.get(i), "*");
			
			int probabilitasSubject = Integer.valueOf(ar.get(1).toString());
			for(int c = i +1; c < map.size(); c++)
			{
				ArrayList ar2 = URLExtractor.getSplittedValueIgnoreEmptyCharacter((String) map.get(c), "*");
				int probabilitasPembanding = Integer.valueOf(ar2.get(1).toString());
				if(probabilitasPembanding < probabilitasSubject)
				{
					String temp = (String) map.get(i);
					map.put(i, map.get(c));
					map.put(c,temp);
					probabilitasSubject = probabilitasPembanding;
				}
			}
		}
		
		return map;
	}
	
	private void sortURL()
	{
		for(int i = 0 ; i < urlGroup.size(); i++)
		{
			HashMap addedValue = new HashMap();
			HashMap arrValue = (HashMap) urlGroup.get(i);
			for(int x = 0 ; x < arrValue.size(); x++)
			{
				// r lies in 1..total unpicked weight; the loop below adds up unpicked weights and
				// takes the first entry where r <= k. With weights 2, 3, 5 and r 4, k goes 2 then
				// 5, so the second URL is picked, and the next draw covers weights 2 and 5, range
				// 7.
				int r = getRange(i, addedValue);
				int k = 0;
				for(int c = 0; c < arrValue.size() ; c++)
				{
					ArrayList temp = URLExtractor.getSplittedValueIgnoreEmptyCharacter((String) arrValue.get(c), "*");
					if(addedValue.get(c) == null)
					{
						k += Integer.valueOf(temp.get(1).toString());
						if(r <= k)
						{
							newURL.add(temp.get(2));
							addedValue.put(c, true);
							break;
						}
					}
				}
			}
		}
	}
	
	// Random value in 1..range, where range is the total weight of the URLs not yet picked
	private int getRange(int index, HashMap addedValue)
	{
		int range = 0;
		Random r = new Random();
		
		HashMap m = (HashMap) urlGroup.get(index);
		for(int i = 0; i < m.size(); i++)
		{
			ArrayList arrValue = URLExtractor.getSplittedValueIgnoreEmptyCharacter((String) m.get(i), "*");
			if(addedValue.get(i) != null)
				continue;
			
			range += Integer.valueOf(arrValue.get(1).toString());
		}

		int resultValue = 0;
		while(resultValue == 0 && range > 0)
		{
			// nextInt(range+1) gives 0..range, and redrawing on 0 leaves 1..range, e.g. unpicked
			// weights 3 and 5 give 1..8. With only weight 0 left, 0 picks the first of them.
			resultValue = r.nextInt(range+1);
		}
		
		return resultValue;
	}
	
	public ArrayList getUrl()
	{
		return newURL;
	}

	/**
	 * Splits on each single-character occurrence of splitter and drops empty pieces, so "1**3*u"
	 * gives [1, 3, u].
	 */
	public static ArrayList getSplittedValueIgnoreEmptyCharacter(String word, String splitter)
	{
		ArrayList splittedValue = new ArrayList();
		boolean isValue = true;

		String temp = "";
		for (int i = 0; i < word.length(); i++)
		{
			if (word.substring(i, i + 1).equals(splitter) && isValue)
			{
				if (!temp.equals(""))
					splittedValue.add(temp);
				temp = "";
				continue;
			}
			temp += word.substring(i, i + 1);
		}

		if (!temp.equals(""))
		{
			splittedValue.add(temp);
		}

		return splittedValue;
	}
}
