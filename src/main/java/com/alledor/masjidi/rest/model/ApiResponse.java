/*
 * Empty body type for calls whose content is never read, only their HTTP status.
 */
package com.alledor.masjidi.rest.model;

public class ApiResponse {
}
