// Stand-in for DivKit's Expression (not served): a typed value of a div, constant or computed from variables.
package com.yandex.div.json.expressions;

public abstract class Expression<T> {
}
