/*
 * Immutable year and month pair for one picker title, where month -1 marks a whole-year heading.
 */
package com.brarara.qianji.widget.yearmonth;

public final class YearMonthItem
{
  private final int month;
  private final int year;
  
  public YearMonthItem(int year, int month)
  {
    this.year = year;
    this.month = month;
  }
  
  public final int getMonth()
  {
    return this.month;
  }
  
  public final int getYear()
  {
    return this.year;
  }
  
  // a month of -1 marks an entry for the whole year
  public final boolean isYear()
  {
    // A positive year is also required, so a zero year never counts as a heading.
    return (this.year > 0) && (this.month == -1);
  }
  
  public String toString()
  {
    return "" + (int)(isYear() ? this.year : this.month);
  }
}
