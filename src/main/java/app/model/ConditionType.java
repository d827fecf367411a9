/*
 * Lists the condition kinds whose ordinals are the type byte that Condition.write emits, so
 * declaration order is part of the written format.
 */
package app.model;

public enum ConditionType
{
    ConditionActivate,
    ConditionFlick,
    ConditionDeactivate,
    ConditionAnd,
    ConditionOr,
    ConditionNot,
    ConditionTimeEQ,
    ConditionTimeLT,
    ConditionTimeLE,
    ConditionTimeGE,
    ConditionTimeGT,
    ConditionTimeWithOffsetEQ,
    ConditionTimeWithOffsetLT,
    ConditionTimeWithOffsetLE,
    ConditionTimeWithOffsetGE,
    ConditionTimeWithOffsetGT;
}
