<svg width="{{width}}" height="{{height}}"><image x="0" y="0" width="{{width}}" height="{{height}}" preserveAspectRatio="none"/></svg>
