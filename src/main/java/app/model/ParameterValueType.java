/*
 * Kinds of parameter value, from numbers and strings to versions, scenes and groups.
 */
package app.model;

public enum ParameterValueType
{
    ParameterValueTypeInteger,
    ParameterValueTypeFloat,
    ParameterValueTypeBinary,
    ParameterValueTypeString,
    ParameterValueTypeVersion,
    ParameterValueTypeScene,
    ParameterValueTypeGroup
}
