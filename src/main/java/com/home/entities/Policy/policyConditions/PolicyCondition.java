/*
 * Defines the base type of policy conditions, each tagged time or butterFly. Subclasses supply
 * evaluation, release and refresh hooks, and the attribute text that xml() wraps in a condition
 * element.
 */
package com.home.entities.Policy.policyConditions;

public abstract class PolicyCondition {

    public enum ConditionType {time, butterFly};
    protected ConditionType type;

    PolicyCondition(ConditionType type){
        this.type = type;
    }

    public abstract boolean isTrue();

    public abstract boolean isTrue(String c);

    public abstract void releave();

    public ConditionType getType() {
        return type;
    }

    /**
     * xmlContent() is called twice. An empty result means the condition is left out of the output.
     */
    public String xml() {
        if (xmlContent().equals("")) {
            return "";
        }
        return "<condition conditionType=\"" + getType() + "\" " + xmlContent() + "></condition>\n";
    }

    protected abstract String xmlContent();

    public abstract void update();

    public abstract boolean isNull();
}
