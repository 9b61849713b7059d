// Theme "blue" (themeId=blue): /swc/js/theme/<themeId>/theme.js.
var sicTheme = "blue";
