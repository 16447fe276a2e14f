/*
 * Plain holder for one parsed component call, filled in by BlickComponentBuilder.
 */
package ch.blick.shared.model;

import ch.blick.shared.enums.ComponentType;

public class BlickComponent {

    public String componentId;
    public String functionId;
    public String[] args;
    /**
     * Left null for DRAWER components, since only other types get a JavaScript URL.
     */
    public String jsUrl;
    public ComponentType type;


    public String getFirstArg() {
        return args !=null && args.length >0 ? args[0] : "";
    }
}
