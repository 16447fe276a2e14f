/*
 * Component kinds, each paired with the id text BlickComponentBuilder matches against.
 */
package ch.blick.shared.enums;

public enum ComponentType{
    DRAWER("drawer"), NONE("(none)"), OTHER("(other)");

    public String componentId ="";
    ComponentType(String componentId){
        this.componentId = componentId;
    }
}
