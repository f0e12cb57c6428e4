/*
 * Contract for a fluent log builder. add and addClass return the builder so pairs can be chained,
 * while build and every format method return void, so a chain ends with one of them, as in
 * StringParam's traceb(...).format(...) call. The format overloads take a label and a data value,
 * optionally followed by an object label with an id or also a class name with a value, and
 * format_e adds a trailing Throwable. Separate int, long and float overloads let primitive values
 * be passed without boxing into the generic type parameters.
 */
package com.alvelio.doly.dataservice.log;

public interface ILogBuilder {

    void build(Throwable throwable);
    void build();

    /**
     * Returns the builder, so more add calls or a closing format can follow.
     */
    ILogBuilder addClass(String key, Object value);

    <T, U> void format(String label, T data, String objectLabel, U objectId);

    <T, U, V> void format(String label, T data, String objectLabel, U objectId, String className, V classValue);

    <T> void format(String label, T data, String objectLabel, int id);

    <T> void format(String label, T data, String objectLabel, long id);

    <T> void format(String label, T data, String objectLabel, float id);

    <T> void format(String label, T data);

    /**
     * Primitive overloads win over the generic ones because they need no boxing. For example,
     * format("n", 3, "id", 5L) binds to the int data and long id form, the most specific one
     * reachable by widening.
     */
    void format(String label, int data, String objectLabel, int id);

    void format(String label, int data, String objectLabel, long id);

    void format(String label, int data, String objectLabel, float id);

    <T> void format(String label, int data, String objectLabel, T id);

    void format(String label, int data);

    void format(String label, long data, String objectLabel, int id);

    void format(String label, long data, String objectLabel, long id);

    void format(String label, long data, String objectLabel, float id);

    <T> void format(String label, long data, String objectLabel, T id);

    void format(String label, long data);

    void format(String label, float data, String objectLabel, int id);

    void format(String label, float data, String objectLabel, long id);

    void format(String label, float data, String objectLabel, float id);

    <T> void format(String label, float data, String objectLabel, T id);

    void format(String label, float data);

    <T, U> void format_e(String label, T data, String objectLabel, U objectId, Throwable e);

    <T, U, V> void format_e(String label, T data, String objectLabel, U objectId, String className, V classValue, Throwable e);

    <T> void format_e(String label, T data, String objectLabel, int id, Throwable e);

    <T> void format_e(String label, T data, String objectLabel, long id, Throwable e);

    <T> void format_e(String label, T data, String objectLabel, float id, Throwable e);

    <T> void format_e(String label, T data, Throwable e);
    
    /**
     * The same resolution applies here: format_e("x", 5, e) picks the int data form rather than
     * the generic T form.
     */
    void format_e(String label, int data, String objectLabel, int id, Throwable e);

    void format_e(String label, int data, String objectLabel, long id, Throwable e);

    void format_e(String label, int data, String objectLabel, float id, Throwable e);

    <T> void format_e(String label, int data, String objectLabel, T id, Throwable e);

    void format_e(String label, int data, Throwable e);

    void format_e(String label, long data, String objectLabel, int id, Throwable e);

    void format_e(String label, long data, String objectLabel, long id, Throwable e);

    void format_e(String label, long data, String objectLabel, float id, Throwable e);

    <T> void format_e(String label, long data, String objectLabel, T id, Throwable e);

    void format_e(String label, long data, Throwable e);

    void format_e(String label, float data, String objectLabel, int id, Throwable e);

    void format_e(String label, float data, String objectLabel, long id, Throwable e);

    void format_e(String label, float data, String objectLabel, float id, Throwable e);

    <T> void format_e(String label, float data, String objectLabel, T id, Throwable e);

    void format_e(String label, float data, Throwable e);

    /**
     * For a String argument, and also for a null literal, add(String, String) is chosen over
     * add(String, Object) because String is the more specific type; other objects use the Object
     * form.
     */
    ILogBuilder add(String key, Object value);

    ILogBuilder add(String key, String value);

    ILogBuilder add(String key, int value);

    ILogBuilder add(String key, long value);

    ILogBuilder add(String key, float value);

    ILogBuilder add(String key, boolean value);
}
