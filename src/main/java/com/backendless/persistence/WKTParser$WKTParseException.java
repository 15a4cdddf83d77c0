/*
 * Declares an unchecked exception type that adds nothing to RuntimeException.
 */
package com.backendless.persistence;

public
class WKTParser$WKTParseException extends RuntimeException
{
}
