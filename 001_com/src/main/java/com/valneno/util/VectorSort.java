package com.valneno.util;

import java.util.Vector;

public class VectorSort
{

	/**
	 * Sorts a[lo0..hi0] inclusive, in place, by compareTo. Elements must be non-null and
	 * comparable with each other.
	 */
	static public void quickSort(Comparable a[], int lo0, int hi0)
	{
		 int lo = lo0;
		 int hi = hi0;
		 Comparable mid;
	 
		 if ( hi0 > lo0)
		 {
	 
			/* Arbitrarily establishing partition element as the midpoint of
			 * the array.
			 */
			mid = a[ ( lo0 + hi0 ) / 2 ];
	 
			// loop through the array until indices cross
			while( lo <= hi )
			{
				   /* find the first element that is greater than or equal to
					* the partition element starting from the left Index.
					*/
				   while( ( lo < hi0 ) && ( a[lo].compareTo(mid)<0 ) )
						++lo;
		 
				   /* find an element that is smaller than or equal to
					* the partition element starting from the right Index.
					*/
				   while( ( hi > lo0 ) && ( a[hi].compareTo(mid)>0 ) )
						--hi;
		 
				   // if the indexes have not crossed, swap
				   if( lo <= hi )
				   {
						swap(a, lo, hi);
						++lo;
						--hi;
				   }
			}
	 
			/* If the right index has not reached the left side of array
			 * must now sort the left partition.
			 */
			if( lo0 < hi )
				quickSort( a, lo0, hi );
	 
			/* If the left index has not reached the right side of array
			 * must now sort the right partition.
			 */
			if( lo < hi0 )
				quickSort( a, lo, hi0 );
	 
		 }
	}

	static public void sort(Vector comparables)
	{
		Comparable[] c = new Comparable[comparables.size()];
		comparables.copyInto(c);
		// An empty vector passes hi = -1, which the hi0 > lo0 check turns into no work.
		quickSort(c,0, comparables.size()-1);
		// put the ordered list back into the supplied vector
		comparables.removeAllElements();
		for (int i = 0; i < c.length; i++)
		{
			comparables.addElement(c[i]);
		}

	}
	
	private static void swap(Comparable[] a,  int i,  int j)
	{
		Comparable T;
		T = a[i];
		a[i] = a[j];
		a[j] = T;
	}
}
