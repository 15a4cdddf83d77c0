/*
 * Declares an unchecked exception type with no members of its own.
 */
package com.backendless.persistence;

public class GeoJSONParser$GeoJSONParserException extends RuntimeException
{
}
