/*
 * Holds one exam row for the ranker list (title, category and attempted and completed flags), and
 * compareTo orders rows by category text alone, so sorting gathers each category's exams together.
 */
package gk.hindi.offline.ExamTest;

//Class to show exams details with properties
public class ExamItem implements Comparable{
    private String title, category;
    private boolean attempted = false, completed = false;

    ExamItem(String t, String c)
    {
        title = t;
        category = c;
    }

    //Category ascending sort
    public int compareCategory(ExamItem c) {
        // Both categories must be non-null. Equal categories give 0, so Collections.sort, which is
        // stable, keeps exams of one category in their input order.
        return category.compareTo(c.category);
    }

    public String getTitle(){return title;}

    public void setAttempted(boolean a){attempted = a;}

    public  String getCategory()  {return category;}

    public boolean getAttempted() {return attempted;}

    public int compareTo(Object item) {
        return compareCategory((ExamItem) item);
    }

    public void markCompleted()
    {
        completed = true;
    }

    public boolean getCompleted() {return  completed;}
}
