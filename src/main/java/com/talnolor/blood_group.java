/*
 * Predicts a child's blood group from the parents' groups and formats the result as text. Groups
 * are plain int codes held in static fields. setGroup turns a label into a code, and
 * getGroupForChild maps a mother code and a father code to a table of possible child codes with
 * percentages. getExplanationBloodGroup renders that table, using bloodGroup to turn each code
 * back into a label. Codes II and III are labelled II(A) and III(B), without the bracketed pair
 * that the other codes carry.
 */
package com.talnolor;

import android.content.Context;

public class blood_group {
    /**
     * Codes 7 and 8 are not assigned, and groupIII is 9. Every method compares against these
     * fields with ==, so each code must stay distinct from the others and from -1, which marks an
     * unknown group or an empty row.
     */
    public static int	groupI	= 0;
    public static int	groupA0	= 1;
    public static int	groupAA	= 2;
    public static int	groupII	= 3;
    public static int	groupB0	= 4;
    public static int	groupBB	= 5;
    public static int	groupAB	= 6;
    public static int	groupIII	= 9;

/**
 * Returns a four-row table in which each row is {group code, percent}. Rows that are not filled
 * keep {-1,-1}, so readers stop at the first row whose code is -1. The mother's code selects the
 * outer branch and the father's code the inner one. If either code matches no field, the table
 * comes back all -1. For example, mother A0 and father B0 fill all four rows with 25: I, AB, A0,
 * B0.
 */
static public int[][] getGroupForChild(int groupM, int groupF){
	// Four rows is the most any pairing fills, as in the cases that split into four quarters.
	int[][] child={{-1,-1},{-1,-1},{-1,-1},{-1,-1}};
	
	if (groupM==groupI) { 
		if (groupI==groupF) {child[0][0]=groupI;	child[0][1]=100;	}
		else if (groupAA==groupF) {child[0][0]=groupA0;	child[0][1]=100;	}
		else if ((groupA0==groupF)||(groupB0==groupF)||(groupII==groupF)||(groupIII==groupF)) {child[0][0]=groupI;	child[0][1]=50;	child[1][0]=groupF;	child[1][1]=50;	}
		else if (groupBB==groupF) {child[0][0]=groupB0;	child[0][1]=100;	}
		else if (groupAB==groupF) {child[0][0]=groupA0;	child[0][1]=50;	child[1][0]=groupB0;	child[1][1]=50;	}
	}
	else if (groupM==groupAA) { 
		// For AA x A0 the rows are A0 then AA. getExplanationBloodGroup checks for exactly this
		// order when it merges the pair into a single II line at 100%.
		if (groupI==groupF) {child[0][0]=groupA0;	child[0][1]=100;	}
		else if (groupAA==groupF) {child[0][0]=groupAA;	child[0][1]=100;	}
		else if (groupA0==groupF) {child[0][0]=groupA0;	child[0][1]=50;	child[1][0]=groupAA;	child[1][1]=50;	}
		else if (groupBB==groupF) {child[0][0]=groupAB;	child[0][1]=100;	}
		else if (groupB0==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupA0;	child[1][1]=50;	}
		else if (groupAB==groupF) {child[0][0]=groupAA;	child[0][1]=50;	child[1][0]=groupAB;	child[1][1]=50;	}
		else if (groupII==groupF) {child[0][0]=groupII;	child[0][1]=100;	}
		else if (groupIII==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupII;	child[1][1]=50;	}
	}
	else if (groupM==groupA0) { 
		if (groupI==groupF) {child[0][0]=groupI;	child[0][1]=50;	child[1][0]=groupA0;	child[1][1]=50;	}
		else if (groupAA==groupF) {child[0][0]=groupA0;	child[0][1]=50;	child[1][0]=groupAA;	child[1][1]=50;	}
		else if (groupA0==groupF) {child[0][0]=groupA0;	child[0][1]=50;	child[1][0]=groupAA;	child[1][1]=25;	child[2][0]=groupI;	child[2][1]=25;	}
		else if (groupBB==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupB0;	child[1][1]=50;	}
		else if (groupB0==groupF) {child[0][0]=groupI;	child[0][1]=25;	child[1][0]=groupAB;	child[1][1]=25;	child[2][0]=groupA0;	child[2][1]=25;	child[3][0]=groupB0;	child[3][1]=25;	}
		else if (groupAB==groupF) {child[0][0]=groupA0;	child[0][1]=25;	child[1][0]=groupAA;	child[1][1]=25;	child[2][0]=groupB0;	child[2][1]=25;	child[3][0]=groupAB;	child[3][1]=25;	}
		else if (groupII==groupF) {child[0][0]=groupF;	child[0][1]=75;	child[1][0]=groupI;	child[1][1]=25;	}
		else if (groupIII==groupF) {child[0][0]=groupI;	child[0][1]=25;	child[1][0]=groupAB;	child[1][1]=25;	child[2][0]=groupII;	child[2][1]=25;	child[3][0]=groupIII;	child[3][1]=25;	}
	}
	else if (groupM==groupBB) {
		// BB x B0, and likewise B0 x BB, list B0 first and BB second at 50 each, which is the
		// pattern getExplanationBloodGroup merges into III at 100%.
		if (groupI==groupF) {child[0][0]=groupB0;	child[0][1]=100;	}
		else if (groupAA==groupF) {child[0][0]=groupAB;	child[0][1]=100;	}
		else if (groupA0==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupB0;	child[1][1]=50;	}
		else if (groupBB==groupF) {child[0][0]=groupBB;	child[0][1]=100;	}
		else if (groupB0==groupF) {child[0][0]=groupB0;	child[0][1]=50;	child[1][0]=groupBB;	child[1][1]=50;	}
		else if (groupAB==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupBB;	child[1][1]=50;	}
		else if (groupII==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupIII;	child[1][1]=50;	}
		else if (groupIII==groupF) {child[0][0]=groupIII;	child[0][1]=100;	}
	}
	else if (groupM==groupB0) {
		if (groupI==groupF) {child[0][0]=groupI;	child[0][1]=50;	child[1][0]=groupB0;	child[1][1]=50;	}
		else if (groupAA==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupA0;	child[1][1]=50;	}
		else if (groupA0==groupF) {child[0][0]=groupAB;	child[0][1]=25;	child[1][0]=groupA0;	child[1][1]=25;	child[2][0]=groupB0;	child[2][1]=25;	child[3][0]=groupI;	child[3][1]=25;	}
		else if (groupBB==groupF) {child[0][0]=groupB0;	child[0][1]=50;	child[1][0]=groupBB;	child[1][1]=50;	}
		else if (groupB0==groupF) {child[0][0]=groupB0;	child[0][1]=50;	child[1][0]=groupBB;	child[1][1]=25;	child[2][0]=groupI;	child[2][1]=25;	}
		else if (groupAB==groupF) {child[0][0]=groupAB;	child[0][1]=25;	child[1][0]=groupA0;	child[1][1]=25;	child[2][0]=groupBB;	child[2][1]=25;	child[3][0]=groupB0;	child[3][1]=25;	}
		else if (groupII==groupF) {child[0][0]=groupAB;	child[0][1]=25;	child[1][0]=groupII;	child[1][1]=25;	child[2][0]=groupIII;	child[2][1]=25;	child[3][0]=groupI;	child[3][1]=25;	}
		else if (groupIII==groupF) {child[0][0]=groupIII;	child[0][1]=75;	child[1][0]=groupI;	child[1][1]=25;	}
	}
	else if (groupM==groupAB) {
		// One table may mix 50 and 25, as in AB x AB, which gives AB 50, AA 25 and BB 25.
		if (groupI==groupF) {child[0][0]=groupA0;	child[0][1]=50;	child[1][0]=groupB0;	child[1][1]=50;	}
		else if (groupAA==groupF) {child[0][0]=groupAA;	child[0][1]=50;	child[1][0]=groupAB;	child[1][1]=50;	}
		else if (groupA0==groupF) {child[0][0]=groupAA;	child[0][1]=25;	child[1][0]=groupAB;	child[1][1]=25;	child[2][0]=groupA0;	child[2][1]=25;	child[3][0]=groupB0;	child[3][1]=25;	}
		else if (groupBB==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupBB;	child[1][1]=50;	}
		else if (groupB0==groupF) {child[0][0]=groupAB;	child[0][1]=25;	child[1][0]=groupBB;	child[1][1]=25;	child[2][0]=groupA0;	child[2][1]=25;	child[3][0]=groupB0;	child[3][1]=25;	}
		else if (groupAB==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupAA;	child[1][1]=25;	child[2][0]=groupBB;	child[2][1]=25;	}
		else if (groupII==groupF) {child[0][0]=groupII;	child[0][1]=50;	child[1][0]=groupAB;	child[1][1]=25;	child[2][0]=groupIII;	child[2][1]=25;	}
		else if (groupIII==groupF) {child[0][0]=groupIII;	child[0][1]=50;	child[1][0]=groupAB;	child[1][1]=25;	child[2][0]=groupII;	child[2][1]=25;	}
	}
	else if (groupM==groupII) {
		if (groupI==groupF) {child[0][0]=groupI;	child[0][1]=50;	child[1][0]=groupII;	child[1][1]=50;	}
		else if (groupAA==groupF) {child[0][0]=groupII;	child[0][1]=100;	}
		else if (groupA0==groupF) {child[0][0]=groupII;	child[0][1]=75;	child[1][0]=groupI;	child[1][1]=25;	}
		else if (groupBB==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupIII;	child[1][1]=50;	}
		else if (groupB0==groupF) {child[0][0]=groupI;	child[0][1]=25;	child[1][0]=groupAB;	child[1][1]=25;	child[2][0]=groupII;	child[2][1]=25;	child[3][0]=groupIII;	child[3][1]=25;	}
		else if (groupAB==groupF) {child[0][0]=groupII;	child[0][1]=50;	child[1][0]=groupIII;	child[1][1]=25;	child[2][0]=groupAB;	child[2][1]=25;	}
		else if (groupII==groupF) {child[0][0]=groupII;	child[0][1]=75;	child[1][0]=groupI;	child[1][1]=25;	}
		else if (groupIII==groupF) {child[0][0]=groupI;	child[0][1]=25;	child[1][0]=groupAB;	child[1][1]=25;	child[2][0]=groupII;	child[2][1]=25;	child[3][0]=groupIII;	child[3][1]=25;	}
	}
	else if (groupM==groupIII) {
		if (groupI==groupF) {child[0][0]=groupI;	child[0][1]=50;	child[1][0]=groupIII;	child[1][1]=50;	}
		else if (groupAA==groupF) {child[0][0]=groupAB;	child[0][1]=50;	child[1][0]=groupII;	child[1][1]=50;	}
		else if (groupA0==groupF) {child[0][0]=groupAB;	child[0][1]=25;	child[1][0]=groupII;	child[1][1]=25;	child[2][0]=groupIII;	child[2][1]=25;	child[3][0]=groupI;	child[3][1]=25;	}
		else if (groupBB==groupF) {child[0][0]=groupIII;	child[0][1]=100;	}
		else if (groupB0==groupF) {child[0][0]=groupIII;	child[0][1]=75;	child[1][0]=groupI;	child[1][1]=25;	}
		else if (groupAB==groupF) {child[0][0]=groupAB;	child[0][1]=25;	child[1][0]=groupII;	child[1][1]=25;	child[2][0]=groupIII;	child[2][1]=50;	}
		else if (groupII==groupF) {child[0][0]=groupAB;	child[0][1]=25;	child[1][0]=groupII;	child[1][1]=25;	child[2][0]=groupIII;	child[2][1]=25;	child[3][0]=groupI;	child[3][1]=25;	}
		else if (groupIII==groupF) {child[0][0]=groupIII;	child[0][1]=75;	child[1][0]=groupI;	child[1][1]=25;	}
	}
// Entries past the last filled row remain -1.
return child;
}
/**
 * Maps a label to a code. It accepts either the bare pair, such as "A0", or any text that contains
 * the pair in brackets, so each label made by bloodGroup maps back: "II(A0)" holds "(A0)" and
 * gives groupA0. Unknown text returns -1. bloodGroup must not be null, because contains is called
 * on it once the equals test fails.
 */
static public int setGroup(String bloodGroup){
int result=-1;

if (("00".equals(bloodGroup))||(bloodGroup.contains("(00)")))  //если группа совпадает или содержит
{result=groupI;	}
else if (("A0".equals(bloodGroup))||(bloodGroup.contains("(A0)"))) {
result=groupA0;

}
else if (("AA".equals(bloodGroup))||(bloodGroup.contains("(AA)"))) {
	result=groupAA;

}
else if (("B0".equals(bloodGroup))||(bloodGroup.contains("(B0)")) ){
	result=groupB0;

}
else if (("BB".equals(bloodGroup))||(bloodGroup.contains("(BB)"))) {
	result=groupBB;

}
else if (("AB".equals(bloodGroup))||(bloodGroup.contains("(AB)"))) {
	result=groupAB;

}
else if (("II".equals(bloodGroup))||(bloodGroup.contains("(A)"))) {
	// The test for "(A)" cannot match "(A0)", "(AA)" or "(AB)", because the bracket must close
	// right after A. The same holds for "(B)" below.
	result=groupII;

}
else if (("III".equals(bloodGroup))||(bloodGroup.contains("(B)"))) {
	result=groupIII;

} else result=-1;

return result;
}
/**
 * Turns a code into its display label, a Roman numeral followed by the pair in brackets. Any code
 * not listed, -1 included, gives "?".
 */
public static String bloodGroup(int group)	{
	String result="?";
if (group==groupI) 
{result="I(00)";}
else if (group==groupA0)
{result="II(A0)";}
else if (group==groupAA)
{result="II(AA)";}
else if (group==groupB0)
{result="III(B0)";}
else if (group==groupBB)
{result="III(BB)";}
else if (group==groupAB)
{result="IV(AB)";}
else if (group==groupII)
{result="II(A)";}
else if (group==groupIII)
{result="III(B)";}
return result;
}
/**
 * Builds the text shown for a table from getGroupForChild: a header taken from the string
 * resource, then one or more lines of label and percent. The array must have that table's shape,
 * because up to four rows are read when no earlier row holds -1.
 */
public static String getExplanationBloodGroup(Context context,int[][] child) {
String explanation=context.getString(R.string.childBloodGroup)+": \n";

	// When the first row is at 100 there is only one outcome, and it is printed without a trailing
	// newline. An all -1 table takes the other branch, where the loop stops at once and only the
	// header is returned.
	if (100!=child[0][1]) {
    // A 50/50 split of A0 then AA is shown as II(A) 100%, and B0 then BB as III(B) 100%, because
    // both outcomes in each pair share one Roman numeral. Otherwise the loop prints each row, one
    // per line, until the first -1 code or the fourth row. For example, A0 x A0 prints II(A0) 50%,
    // II(AA) 25% and I(00) 25%.
    if ((50==child[0][1])&&(50==child[1][1])&&(groupA0==child[0][0])&&(groupAA==child[1][0])) {explanation+=bloodGroup(groupII)+" 100%";} 
    else if ((50==child[0][1])&&(50==child[1][1])&&(groupB0==child[0][0])&&(groupBB==child[1][0])) {explanation+=bloodGroup(groupIII)+" 100%";}	
    else 	for (int i=0; (i<4)&&(-1!=child[i][0]);i++) {explanation+=bloodGroup(child[i][0])+" "+child[i][1]+"%";explanation+="\n";}
  }
	else explanation+=bloodGroup(child[0][0])+" 100%";
return explanation;
}
}
