/*
 * Empty package-private base class that RecognizerConfig extends; it declares no members.
 */
package com.norraVik.widget.RecordTranslate.config;

class ConfigBase {
}
