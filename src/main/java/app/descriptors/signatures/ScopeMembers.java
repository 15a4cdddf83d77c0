/*
 * Member-lookup contract for a scope, giving the sets of function, variable and classifier names
 * plus per-name queries. Functions come back as a Collection, while variables and classifiers come
 * back as single models.
 */
package app.descriptors.signatures;

import java.util.Collection;
import java.util.Set;

import model.ClassifierModel;
import model.VariableModel;

import names.Name;

public interface ScopeMembers {
    public Set getFunctionNames();

    public Collection getContributedFunctions(Name name);

    public Set getVariableNames();

    public Set getClassifierNames();

    public VariableModel getContributedVariables(Name name);

    public ClassifierModel getContributedClassifier(Name name);
}
