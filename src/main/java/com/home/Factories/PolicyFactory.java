/*
 * Builds policies of three kinds, either from JSON or as a copy of an existing policy, choosing
 * the concrete class by policy type.
 */
package com.home.Factories;

import com.home.Utils.enums.PolicyType;
import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.Policy.policies.OnDemandPolicy;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policies.RegularPolicy;

import org.json.JSONObject;

public class PolicyFactory {

    public static Policy Create(JSONObject policyJSON){
        PolicyType type = PolicyType.OnDemand;

        // The "type" value must match a PolicyType constant exactly, for example "Regular". A
        // missing key or an unknown name such as "regular" throws inside the try, and the method
        // then returns null instead of a policy.
        try{
            type = PolicyType.valueOf(policyJSON.getString("type"));
        } catch (Exception e){
            return null;
        }

        Policy p = null;

        switch (type){
            case OnDemand:
                p = new OnDemandPolicy(policyJSON);
                break;
            case Regular:
                p = new RegularPolicy(policyJSON);
                break;
            case Administrative:
                p = new AdministrativePolicy(policyJSON);
                break;
        }

        return p;
    }

    public static Policy Create(Policy policy){
        Policy p = null;

        // On the copy path, the existing policy's own type picks the copy constructor, and a null
        // policy throws NullPointerException at the switch.
        switch (policy.getType()){
            case OnDemand:
                p = new OnDemandPolicy(policy);
                break;
            case Regular:
                p = new RegularPolicy(policy);
                break;
            case Administrative:
                p = new AdministrativePolicy(policy);
                break;
        }

        return p;
    }

}
