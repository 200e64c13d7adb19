package com.garmelia.rapidlove.Class;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse class "visitors": one row each time a user opens another user's profile.
 */
@ParseClassName("visitors")
public class VisitorsClass extends ParseObject {

    static public String COL_VISITOR = "visitor";
    static public String COL_VISITED = "visited";

    /**
     * The row to save for this visit, or null when there is nothing to record: no visitor, or a
     * visit to one's own profile.
     */
    public static VisitorsClass createVisitor(User visitor, User visited) {
        if (visitor == null || visitor.getObjectId().equals(visited.getObjectId())) {
            return null;
        }
        VisitorsClass visit = new VisitorsClass();
        visit.put(COL_VISITOR, visitor);
        visit.put(COL_VISITED, visited);
        return visit;
    }
}
