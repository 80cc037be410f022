/*
 * Stand-in for cn.wandersnail.commons.poster.MethodInfo of wandersnail's commons-android, which no registry serves:
 * a method name and its typed arguments, for Observable.notifyObservers.
 */
package cn.wandersnail.commons.poster;

public class MethodInfo {
    private final String name;
    private final Parameter[] parameters;

    public MethodInfo(String name, Parameter[] parameters) {
        this.name = name;
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public String getName() {
        return name;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public static class Parameter {
        private final Class<?> type;
        private final Object value;

        public Parameter(Class<?> type, Object value) {
            this.type = type;
            this.value = value;
        }

        public Class<?> getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }
    }
}
