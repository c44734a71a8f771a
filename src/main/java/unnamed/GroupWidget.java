/*
 * Constraint widget that keeps children in a fixed array whose first widgetsCount entries are
 * live. Collecting them into a group adds each missing child once, and only then searches
 * dependents for every child.
 */
package unnamed;

import java.util.ArrayList;

public class GroupWidget extends ConstraintWidget implements WidgetHelper {

    /**
     * Starts with room for four entries, and widgetsCount must stay within the array length.
     */
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetsCount = 0;

    @Override
    public void updateConstraints() {}

    public final void addChildrenToContainer(int orientation, WidgetGroup group, ArrayList list) {
        int index = 0;
        while (true) {
            int count = this.widgetsCount;
            if (index >= count) {
                break;
            }
            ConstraintWidget widget = this.widgets[index];
            if (!group.widgets.contains(widget)) {
                group.widgets.add(widget);
            }
            index++;
        }
        for (int i = 0; i < this.widgetsCount; i++) {
            Grouping.findDependents(this.widgets[i], orientation, list, group);
        }
    }
}
