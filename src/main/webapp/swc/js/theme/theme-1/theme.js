// Default theme script of the configurator views (ContextUtils.getSFThemeJSURL when the session names no theme).
var sicTheme = "theme-1";
