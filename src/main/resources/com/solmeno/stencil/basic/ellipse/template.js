<svg width="{{width}}" height="{{height}}"><ellipse cx="{{width}}/2" cy="{{height}}/2" rx="{{width}}/2" ry="{{height}}/2"/></svg>
