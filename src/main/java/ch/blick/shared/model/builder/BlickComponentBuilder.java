/*
 * Parses a path such as "id/function#a#b" into a BlickComponent and, for non-drawer components, a
 * "javascript:function(a,b);" URL. The public create splits on "/" and then "#". The private
 * create then assigns the type and builds the URL.
 */
package ch.blick.shared.model.builder;

import android.text.TextUtils;

import ch.blick.shared.enums.ComponentType;
import ch.blick.shared.model.BlickComponent;

public class BlickComponentBuilder {

    private static final String ACTION_SEPARATOR = "#";

    private static BlickComponent create(String p_id, String p_functionId, String... p_args) {
        BlickComponent component = null;
        if (TextUtils.isEmpty(p_id)) {
            return null;
        }
        component = new BlickComponent();
        // Only "drawer", ignoring case, gives DRAWER; "(other)" and any unrecognized id both give
        // OTHER.
        if(ComponentType.OTHER.componentId.equalsIgnoreCase(p_id)){
            component.type = ComponentType.OTHER;
        }else if( ComponentType.DRAWER.componentId.equalsIgnoreCase(p_id) ){
            component.type = ComponentType.DRAWER;
        }else {
            component.type = ComponentType.OTHER;
        }
        component.componentId = p_id;
        component.functionId = p_functionId !=null ? p_functionId :  "handleOpen";
        component.args = p_args;
        if( component.type!=ComponentType.DRAWER) {
            // Arguments go in unquoted, so they are read as raw JavaScript expressions.
            component.jsUrl = "javascript:" + String.format("%s(%s);", p_functionId, argsToString(component.args));
        }
        return component;
    }

    private static String argsToString(String[] p_args){
        StringBuilder builder  = new StringBuilder();
        int lastIndex = p_args.length-1;
        for(int i=0; i< p_args.length; i++){
            // Each argument is trimmed and a null one becomes empty: [" a", null] joins to "a,".
            builder.append(p_args[i] !=null ? p_args[i].trim() : "");
            if(i < lastIndex){
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public static BlickComponent create(String p_url) {
        // String.split drops trailing empty pieces, and anything after the second "/" piece is
        // ignored. "drawer/toggle#1#2" gives id "drawer", function "toggle", arguments ["1", "2"].
        String[] actionItems = p_url.split("/");
        BlickComponent component = null;
        String id, functionId;
        functionId = "";
        if (actionItems == null || actionItems.length <= 0) {
            // Unreachable in practice: split never returns null or an empty array for a non-empty
            // separator, and "" yields [""].
            return component;
        }
        id = TextUtils.isEmpty(actionItems[0]) == false ? actionItems[0] : "";
        if (actionItems.length > 1) {
            String args = actionItems[1];
            if (TextUtils.isEmpty(args) == false) {
                // An arguments part made only of "#" splits to an empty array, so null is
                // returned.
                String[] argsItems = args.split(ACTION_SEPARATOR);
                if (argsItems != null && argsItems.length > 0) {
                    functionId = TextUtils.isEmpty(argsItems[0]) == false ? argsItems[0] : "";
                    // create action
                    String[] parameterItems = new String[argsItems.length - 1];
                    if (argsItems.length > 1 && parameterItems.length > 0) {
                        for (int index = 1; index < argsItems.length; index++) {
                            parameterItems[index - 1] = argsItems[index];
                        }
                    }
                    // Still returns null when the id is empty, as in "/f#x".
                    component = create(id, functionId, parameterItems);
                }
            }
        }
        return component;
    }
}
