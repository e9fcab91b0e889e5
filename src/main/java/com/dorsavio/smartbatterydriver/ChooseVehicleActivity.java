/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.dorsavio.smartbatterydriver;

public class ChooseVehicleActivity {
}
